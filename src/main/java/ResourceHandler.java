// What a RequestHelper is made for; the helper only checks it for null.
final class ResourceHandler {
}
