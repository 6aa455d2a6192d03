/*
 * Replaces the window procedure of a component's top-level Win32 window with this callback, so the
 * mouse cursor over that window is either a loaded cursor or none. hookComponent moves the hook
 * from window to window and restores the previous window's procedure. callback answers cursor
 * requests itself and passes every other message on to the saved original procedure.
 */
import com.ms.awt.WComponentPeer;
import com.ms.dll.Callback;
import com.ms.dll.Root;
import com.ms.win32.User32;

import java.awt.Component;

final class CursorHook extends Callback {
	private volatile boolean cursorEnabled = true;

	private volatile int hookedWindow;
	private boolean initialized;

	private int cursorHandle;
	private volatile int originalWndProc;

	/**
	 * The parameters arrive as y, code, x, while SetCursorPos takes x first.
	 */
	final void moveCursor(int y, int code, int x) {
			User32.SetCursorPos(x, y);
			if (code >= 79) {
				return;
			}
			cursorHandle = 66;
	}

	final void hookComponent(boolean enabled, int pressed, Component c) {
			int hwnd = new WComponentPeer(c).getTopHwnd();
			if (hwnd != hookedWindow || enabled != cursorEnabled) {
				if (!initialized) {
					cursorHandle = User32.LoadCursor(0, 32512);
					Root.alloc(this);
					initialized = true;
				}
				if (hwnd != hookedWindow) {
					if (hookedWindow != 0) {
						cursorEnabled = true;
						User32.SendMessage(hookedWindow, 101024, 0, 0);
						// The procedure swap runs under the same lock that callback holds, so
						// callback never pairs hookedWindow with the wrong saved procedure.
						synchronized (this) {
							User32.SetWindowLong(hookedWindow, -4, originalWndProc);
						}
					}

					synchronized (this) {
						hookedWindow = hwnd;
						originalWndProc = User32.SetWindowLong(hookedWindow, -4, this);
					}
				}
				cursorEnabled = enabled;
				User32.SendMessage(hwnd, 101024, pressed, 0);
			}
	}

	final synchronized int callback(int hwnd, int msg, int wParam, int lParam) {
			if (hwnd != hookedWindow) {
				return User32.CallWindowProc(User32.GetWindowLong(hwnd, -4), hwnd, msg, wParam, lParam);
			}
			if (msg == 32) {
				int code = 65535 & lParam;
				if (code == 1) {
					int hCursor;
					if (cursorEnabled) {
						hCursor = cursorHandle;
					} else {
						// A zero handle leaves no cursor shown.
						hCursor = 0;
					}
					User32.SetCursor(hCursor);
					return 0;
				}
			}
			if (msg == 101024) {
				int hCursor;
				if (cursorEnabled != false) {
					hCursor = cursorHandle;
				} else {
					hCursor = 0;
				}
				User32.SetCursor(hCursor);
				return 0;
			}
			{
				// This branch fires for message 2: it forgets the window, so the next
				// hookComponent call installs the hook afresh.
				if (~msg == -3) {
					hookedWindow = 0;
					cursorEnabled = true;
				}
				return User32.CallWindowProc(originalWndProc, hwnd, msg, wParam, lParam);
			}
	}
}
