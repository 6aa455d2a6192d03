/*
 * Declares callbacks that set or query integer options, plus attach and update hooks for an AWT
 * Component.
 */
import java.awt.Component;

interface UiListener {

   void applyOption(int option, byte flag);

   void applyArray(int option, int[] values);

   void applyByteOption(byte flag, int option);

   int queryOption(int option, boolean flag);

   void attach(Component component, boolean flag, int first, int second) throws Exception;

   void update(boolean flag, int first, int second) throws Exception;
}
