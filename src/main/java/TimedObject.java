/**
 * Class with no members, open to subclassing.
 */
class TimedObject {
}
