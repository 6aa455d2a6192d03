/**
 * A list node that carries a single Instrument reference in its instrument field.
 */
final class InstrumentHolder extends ListNode {

	Instrument instrument;
}
