// A native drawing context (NativeModel2), kept in the renderer's list.
abstract class ModelBase extends ListNode {
}
