// What a scene's caller asks of an emitter: its effect and its point. A spec matches the emitter made from it,
// or from its parent.
final class EntitySpec {
   EntitySpec parent;
   EffectDef definition;
   int x;
   int y;
   int z;
}
