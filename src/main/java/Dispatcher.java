final class Dispatcher {
   // After each pump pass: wakes whatever waits on the pump's owner.
   static void dispatch(boolean guard, Object event, Handler owner) {
      if(owner != null) {
         // notifyAll needs the owner's monitor held, or it throws IllegalMonitorStateException. A
         // null owner wakes nothing.
         synchronized(owner) {
            owner.notifyAll();
         }
      }
   }
}
