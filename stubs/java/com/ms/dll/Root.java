// Stand-in for com.ms.dll.Root of the Microsoft Java VM: pins an object that native code holds, so it is never freed.
package com.ms.dll;

import java.util.ArrayList;
import java.util.List;

public class Root {
   private static final List<Object> roots = new ArrayList<>();

   public static synchronized void alloc(Object o) {
      roots.add(o);
   }
}
