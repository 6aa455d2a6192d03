// What a texture source belongs to (TextureSource).
interface TextureOwner {
}
