/*
 * Exercises CursorHook through the com.ms User32 calls. Hooking a canvas's top-level window hides
 * the cursor, and the hook answers WM_SETCURSOR (32) over the client area itself. Other messages
 * go on to the window's procedure, installed at GWL_WNDPROC (-4). Unhooking restores the cursor,
 * hooking a second window releases the first, and a destroyed window is hooked anew.
 */
import com.ms.awt.WComponentPeer;
import com.ms.dll.Callback;
import com.ms.win32.User32;
import java.awt.Canvas;
import java.awt.Panel;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CursorHookTest {
   // The window's own procedure, as the hook finds it: records what is handed on.
   static final class WindowProcedure extends Callback {
      int lastMessage;

      int callback(int hwnd, int msg, int wParam, int lParam) {
         lastMessage = msg;
         // Adding 1000 lets a test tell from the return value that a message reached this
         // procedure.
         return msg + 1000;
      }
   }

   private static int window(Canvas canvas, WindowProcedure procedure) {
      Panel top = new Panel();
      top.add(canvas);
      int hwnd = new WComponentPeer(top).getTopHwnd();
      // -4 is GWL_WNDPROC, so this installs the procedure the hook later wraps and forwards to.
      User32.SetWindowLong(hwnd, -4, procedure);
      return hwnd;
   }

   @Test
   void hidesAndShowsTheCursorOverTheHookedWindowAndHandsOtherMessagesOn() {
      Canvas canvas = new Canvas();
      WindowProcedure own = new WindowProcedure();
      int hwnd = window(canvas, own);
      // 32512 is IDC_ARROW; making it current lets the test see hooking clear the cursor to 0.
      int arrow = User32.LoadCursor(0, 32512);
      User32.cursor = arrow;
      CursorHook hook = new CursorHook();
      hook.hookComponent(false, 0, canvas);
      assertEquals(0, User32.cursor);
      User32.cursor = arrow;
      // Hit-test 1 is HTCLIENT; the hook answers 0 itself instead of forwarding, which would
      // return 1032, and keeps the cursor hidden.
      assertEquals(0, User32.SendMessage(hwnd, 32, hwnd, 1));
      assertEquals(0, User32.cursor);
      // WM_SETCURSOR outside the client area and other messages go to the window's own procedure
      assertEquals(1032, User32.SendMessage(hwnd, 32, hwnd, 2));
      assertEquals(1015, User32.SendMessage(hwnd, 15, 0, 0));
      assertEquals(15, own.lastMessage);
      // With true, the hook restores the arrow it found, and a message sent afterwards leaves the
      // cursor as set.
      hook.hookComponent(true, 0, canvas);
      assertEquals(arrow, User32.cursor);
      User32.cursor = 0;
      User32.SendMessage(hwnd, 101024, 0, 0);
      assertEquals(arrow, User32.cursor);
   }

   @Test
   void movesToAnotherWindowAndGivesTheFirstItsProcedureBack() {
      Canvas first = new Canvas();
      Canvas second = new Canvas();
      WindowProcedure firstOwn = new WindowProcedure();
      int firstWindow = window(first, firstOwn);
      int secondWindow = window(second, new WindowProcedure());
      CursorHook hook = new CursorHook();
      hook.hookComponent(false, 0, first);
      hook.hookComponent(false, 0, second);
      User32.cursor = 1;
      // Once the second window is hooked, the first one's WM_SETCURSOR reaches its own procedure
      // and the cursor stays 1.
      assertEquals(1032, User32.SendMessage(firstWindow, 32, firstWindow, 1));
      assertEquals(32, firstOwn.lastMessage);
      assertEquals(1, User32.cursor);
      User32.SendMessage(secondWindow, 32, secondWindow, 1);
      assertEquals(0, User32.cursor);
   }

   // A window that is destroyed and made anew under the same handle is hooked again.
   @Test
   void hooksAgainAfterTheWindowIsDestroyed() {
      Canvas canvas = new Canvas();
      int hwnd = window(canvas, new WindowProcedure());
      CursorHook hook = new CursorHook();
      hook.hookComponent(false, 0, canvas);
      // 2 is WM_DESTROY; a fresh procedure is then set under the same handle before hooking again.
      User32.SendMessage(hwnd, 2, 0, 0);
      User32.SetWindowLong(hwnd, -4, new WindowProcedure());
      hook.hookComponent(false, 0, canvas);
      User32.cursor = 1;
      User32.SendMessage(hwnd, 32, hwnd, 1);
      assertEquals(0, User32.cursor);
   }

   @Test
   void movesTheCursor() {
      new CursorHook().moveCursor(40, 100, 30);
      // The arguments run y first and x last: 40 becomes cursorY and 30 becomes cursorX.
      assertEquals(30, User32.cursorX);
      assertEquals(40, User32.cursorY);
   }
}
