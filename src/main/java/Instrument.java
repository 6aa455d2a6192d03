// A native peer; w(false) frees it.
interface Instrument {
   void w(boolean flag);
}
