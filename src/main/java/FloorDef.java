// An underlay definition, in the terms the map blends: hue is the hue (0-255) times blend / 256, blend the weight of
// its hue; saturation and lightness are 0-255.
final class FloorDef {
   int hue;
   int saturation;
   int lightness;
   int blend;
}
