// What a render-to-sprite job draws into: a sprite.
interface Surface {
}
