// A span mask of one span a row: row r keeps the columns rowOffsets[r] .. rowOffsets[r] + rowWidths[r] - 1, relative
// to the point the mask is drawn at.
final class GlyphMask extends Batch {
   int[] rowOffsets;
   int[] rowWidths;

   /**
    * A row width of 0 keeps nothing of that row.
    */
   GlyphMask(int[] rowOffsets, int[] rowWidths) {
      this.rowOffsets = rowOffsets;
      this.rowWidths = rowWidths;
   }
}
