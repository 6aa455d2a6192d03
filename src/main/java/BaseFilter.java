// The base of the packet filters (ProxyFactory).
abstract class BaseFilter {
}
