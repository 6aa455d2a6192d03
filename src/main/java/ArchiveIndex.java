// The map renderer keeps this beside its archive and reads nothing from it.
final class ArchiveIndex {
}
