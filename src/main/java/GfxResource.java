// Base of the graphics resources (Gfx).
interface GfxResource {
}
