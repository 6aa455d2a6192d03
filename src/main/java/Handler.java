// Owner of the sound output pump: runs a PollingTask thread that keeps the given channels fed.
final class Handler {
   final PollingTask pump = new PollingTask();

   Handler(Channel... channels) {
      for(int i = 0; i < channels.length; ++i) {
         this.pump.channels[i] = channels[i];
      }

      // Set before start(), so the pump thread sees it from its first pass.
      this.pump.owner = this;
      Thread thread = new Thread(this.pump);
      // As a daemon, the thread does not keep the VM running.
      thread.setDaemon(true);
      thread.start();
   }
}
