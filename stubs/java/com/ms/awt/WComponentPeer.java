// Stand-in for com.ms.awt.WComponentPeer of the Microsoft Java VM: the Win32 peer of an AWT component.
// Each top-level component gets a window handle of its own, the same one each time it is asked.
package com.ms.awt;

import java.awt.Component;
import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;

public class WComponentPeer {
   private static final Map<Component, Integer> handles = new WeakHashMap<>();
   private static int nextHandle = 0x10010;
   private final Component target;

   public WComponentPeer(Component target) {
      this.target = target;
   }

   public int getTopHwnd() {
      Component top = target;
      while(!(top instanceof Window) && top.getParent() != null) {
         top = top.getParent();
      }
      synchronized(handles) {
         Integer hwnd = handles.get(top);
         if(hwnd == null) {
            // These are invented numbers, not real Win32 windows as in the VM.
            hwnd = nextHandle;
            nextHandle += 4;
            handles.put(top, hwnd);
         }
         return hwnd;
      }
   }
}
