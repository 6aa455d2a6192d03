/**
 * Callback interface that receives a single int mode for each event.
 */
interface Listener2 {

	void onEvent(int mode);
}
