// Stand-in for com.ms.win32.User32 of the Microsoft Java VM (the Win32 user32.dll calls).
// It keeps the cursor (handle and position) and each window's procedure (GWL_WNDPROC, -4) in plain tables.
// Procedure 0 is the default one, which does nothing; others are com.ms.dll.Callback objects, whose
// callback(int hwnd, int msg, int wParam, int lParam) method is called. A window that got WM_DESTROY (2) is gone:
// its entries are dropped, so a window made later under the same handle starts afresh.
package com.ms.win32;

import com.ms.dll.Callback;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class User32 {
   public static volatile int cursor;
   public static volatile int cursorX;
   public static volatile int cursorY;
   private static final Map<Integer, Integer> cursors = new ConcurrentHashMap<>();
   private static final Map<Long, Integer> windowLongs = new ConcurrentHashMap<>();
   private static final Map<Integer, Callback> procedures = new ConcurrentHashMap<>();
   private static final Map<Callback, Integer> procedureHandles = new ConcurrentHashMap<>();
   private static int nextHandle = 0x20000;

   private static synchronized int newHandle() {
      return nextHandle += 4;
   }

   private static long key(int hwnd, int index) {
      return (long) hwnd << 32 | index & 0xFFFFFFFFL;
   }

   public static void SetCursorPos(int x, int y) {
      cursorX = x;
      cursorY = y;
   }

   public static void SetCursor(int handle) {
      cursor = handle;
   }

   /**
    * The instance argument is ignored, whereas Win32 would look the id up in that module's
    * resources.
    */
   public static int LoadCursor(int instance, int id) {
      return cursors.computeIfAbsent(id, k -> newHandle());
   }

   public static int GetWindowLong(int hwnd, int index) {
      return windowLongs.getOrDefault(key(hwnd, index), 0);
   }

   public static int SetWindowLong(int hwnd, int index, int value) {
      Integer old = windowLongs.put(key(hwnd, index), value);
      return old == null ? 0 : old;
   }

   public static int SetWindowLong(int hwnd, int index, Callback procedure) {
      int handle = procedureHandles.computeIfAbsent(procedure, p -> newHandle());
      procedures.put(handle, procedure);
      return SetWindowLong(hwnd, index, handle);
   }

   public static int CallWindowProc(int procedure, int hwnd, int msg, int wParam, int lParam) {
      Callback callback = procedures.get(procedure);
      if(callback == null) {
         return 0;
      }
      try {
         Method m = findCallback(callback.getClass());
         m.setAccessible(true);
         return (Integer) m.invoke(callback, hwnd, msg, wParam, lParam);
      } catch(InvocationTargetException e) {
         if(e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
         }
         throw new IllegalStateException(e.getCause());
      } catch(ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   private static Method findCallback(Class<?> c) throws NoSuchMethodException {
      for(; c != null; c = c.getSuperclass()) {
         try {
            return c.getDeclaredMethod("callback", int.class, int.class, int.class, int.class);
         } catch(NoSuchMethodException e) {
            // look in the superclass
         }
      }
      throw new NoSuchMethodException("callback");
   }

   public static int SendMessage(int hwnd, int msg, int wParam, int lParam) {
      int result = CallWindowProc(GetWindowLong(hwnd, -4), hwnd, msg, wParam, lParam);
      // In Win32, sending WM_DESTROY only notifies the procedure and leaves the window in place;
      // here it also drops that window's longs.
      if(msg == 2) {
         windowLongs.keySet().removeIf(k -> (int) (k >> 32) == hwnd);
      }
      return result;
   }
}
