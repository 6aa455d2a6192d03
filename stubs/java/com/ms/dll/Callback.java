// Stand-in for com.ms.dll.Callback of the Microsoft Java VM: the base of Java objects that native code calls back.
// As there, a subclass declares a method named callback; com.ms.win32.User32 finds and calls it.
package com.ms.dll;

public class Callback {
}
