// A loc as the map shows it: an icon (overlayId, -1 = none, then a wall line is drawn for wall types), its size in
// tiles, and the model it places.
final class ObjectDef {
   int overlayId = -1;
   boolean useAlpha;
   boolean alphaFlag;
   boolean useRotation;
   int widthScale = 1;
   int heightScale = 1;
   int shadowed;
   int modelId = -1;
   // variantIds[v] is the loc that stands here while state variable varId holds v (-1 = none)
   int[] variantIds;
   int varId;

   final ObjectDef getVariant(byte guard, IntMixer state) {
      int value = state.values[this.varId];
      // A value outside variantIds counts as none, just like a -1 entry, and both give null.
      int id = value >= 0 && value < this.variantIds.length ? this.variantIds[value] : -1;
      return id == -1 ? null : SceneRenderer.objectDefs.getObjectDef(id, -104);
   }
}
