// A floor (Vorbis floor 1): a curve of line segments between points, read from Bitstream's bits, that sets the
// spectrum's envelope.
final class Codebook2 {
   /**
    * The y range for each multiplier 1 to 4, indexed by multiplier - 1; y0 and y1 take
    * bitLength(range - 1) bits, so 8, 7, 7 and 6.
    */
   private static final int[] RANGES = {256, 128, 86, 64};
   // the floor's amplitudes: 1 at 255, falling about 0.547 dB a step down to 1.065e-7 at 0
   private static final float[] INVERSE_DB = new float[256];

   private int[] partitionClasses;
   private int[] classDimensions;
   private int[] classSubclasses;
   private int[] classMasterbooks;
   private int[][] subclassBooks;
   private int multiplier;
   private int[] xList;
   private int[] lowNeighbours;
   private int[] highNeighbours;
   private int[] order;
   private int[] yList;
   private boolean[] used;

   /**
    * Reads the floor's setup from Bitstream in stream order, so Bitstream must sit at its start;
    * the first 16 bits are read and dropped.
    */
   Codebook2() {
      Bitstream.readBits(16);
      int partitions = Bitstream.readBits(5);
      this.partitionClasses = new int[partitions];
      int classes = 0;
      for(int i = 0; i < partitions; ++i) {
         this.partitionClasses[i] = Bitstream.readBits(4);
         // The class count is one past the highest class a partition names, so every named class
         // gets a slot.
         classes = Math.max(classes, this.partitionClasses[i] + 1);
      }

      this.classDimensions = new int[classes];
      this.classSubclasses = new int[classes];
      this.classMasterbooks = new int[classes];
      this.subclassBooks = new int[classes][];
      for(int i = 0; i < classes; ++i) {
         this.classDimensions[i] = Bitstream.readBits(3) + 1;
         this.classSubclasses[i] = Bitstream.readBits(2);
         if(this.classSubclasses[i] != 0) {
            this.classMasterbooks[i] = Bitstream.readBits(8);
         }

         this.subclassBooks[i] = new int[1 << this.classSubclasses[i]];
         for(int j = 0; j < this.subclassBooks[i].length; ++j) {
            // Stored minus one, so a stored 0 becomes -1, a subclass with no book, which reads as
            // 0 in readFloor.
            this.subclassBooks[i][j] = Bitstream.readBits(8) - 1;
         }
      }

      this.multiplier = Bitstream.readBits(2) + 1;
      int rangeBits = Bitstream.readBits(4);
      // Two end points plus each partition's dimension; e.g. two partitions of class dimensions 3
      // and 2 give 7 points.
      int count = 2;
      for(int i = 0; i < partitions; ++i) {
         count += this.classDimensions[this.partitionClasses[i]];
      }

      this.xList = new int[count];
      // xList[0] stays 0 from the array's default, so the curve spans 0 to 2^rangeBits.
      this.xList[1] = 1 << rangeBits;
      for(int i = 2; i < count; ++i) {
         this.xList[i] = Bitstream.readBits(rangeBits);
      }

      this.lowNeighbours = new int[count];
      this.highNeighbours = new int[count];
      for(int i = 2; i < count; ++i) {
         // Starting from points 0 and 1, the ends of the range, gives each point a neighbour below
         // and above among the earlier points; the loop keeps the nearest of each.
         int low = 0;
         int high = 1;
         for(int j = 0; j < i; ++j) {
            if(this.xList[j] < this.xList[i] && this.xList[j] > this.xList[low]) {
               low = j;
            }

            if(this.xList[j] > this.xList[i] && this.xList[j] < this.xList[high]) {
               high = j;
            }
         }

         this.lowNeighbours[i] = low;
         this.highNeighbours[i] = high;
      }

      this.order = new int[count];
      for(int i = 0; i < count; ++i) {
         // rank counts the points with smaller x, so order lists point indices by rising x and
         // order[0] is point 0.
         int rank = 0;
         for(int j = 0; j < count; ++j) {
            if(this.xList[j] < this.xList[i]) {
               ++rank;
            }
         }

         this.order[rank] = i;
      }

      this.yList = new int[count];
      this.used = new boolean[count];
   }

   // Reads this packet's floor; false (the floor unused, the block silent) when its first bit is 0.
   final boolean readFloor() {
      if(Bitstream.readBit() == 0) {
         return false;
      }

      int bits = BitUtils.bitLength(RANGES[this.multiplier - 1] - 1, 18612);
      this.yList[0] = Bitstream.readBits(bits);
      this.yList[1] = Bitstream.readBits(bits);
      int offset = 2;
      for(int i = 0; i < this.partitionClasses.length; ++i) {
         int c = this.partitionClasses[i];
         int subBits = this.classSubclasses[c];
         // The masterbook entry packs one subclass choice per dimension, subBits bits each, lowest
         // dimension in the low bits.
         int value = subBits == 0 ? 0 : Bitstream.codebooks[this.classMasterbooks[c]].readEntry();
         for(int j = 0; j < this.classDimensions[c]; ++j) {
            int book = this.subclassBooks[c][value & (1 << subBits) - 1];
            value >>= subBits;
            this.yList[offset++] = book >= 0 ? Bitstream.codebooks[book].readEntry() : 0;
         }
      }

      return true;
   }

   // Turns the read values into the curve's points and multiplies the curve into spectrum[0..n).
   final void decodeVector(float[] spectrum, int n) {
      int range = RANGES[this.multiplier - 1];
      this.used[0] = this.used[1] = true;
      for(int i = 2; i < this.xList.length; ++i) {
         int low = this.lowNeighbours[i];
         int high = this.highNeighbours[i];
         int predicted = predict(this.xList[low], this.yList[low], this.xList[high], this.yList[high], this.xList[i]);
         int value = this.yList[i];
         int highRoom = range - predicted;
         // Below room the value alternates about the prediction, odd below and even above: with
         // range 256 and predicted 100, room is 200, 3 gives 98 and 4 gives 102.
         int room = Math.min(highRoom, predicted) * 2;
         // A zero value marks the point unused so no segment ends there; a nonzero one also keeps
         // both neighbours in the curve.
         this.used[i] = value != 0;
         if(value == 0) {
            this.yList[i] = predicted;
         } else {
            this.used[low] = this.used[high] = true;
            if(value >= room) {
               // Past room the value sets y directly when more room lies above, else it counts
               // down from range - 1: predicted 200 and value 120 give 135.
               this.yList[i] = highRoom > predicted ? value : predicted - value + highRoom - 1;
            } else {
               this.yList[i] = (value & 1) != 0 ? predicted - (value + 1 >> 1) : predicted + (value >> 1);
            }
         }
      }

      int lx = 0;
      int ly = this.yList[0] * this.multiplier;
      // order[0] is point 0, where lx and ly already start, so drawing begins with the next point
      // by x.
      for(int k = 1; k < this.order.length; ++k) {
         int i = this.order[k];
         if(this.used[i]) {
            int hx = this.xList[i];
            int hy = this.yList[i] * this.multiplier;
            renderLine(spectrum, n, lx, ly, hx, hy);
            lx = hx;
            ly = hy;
         }
      }

      // Any x beyond the last point drawn keeps that point's level up to n.
      for(int x = lx; x < n; ++x) {
         spectrum[x] *= INVERSE_DB[ly];
      }
   }

   private static int predict(int x0, int y0, int x1, int y1, int x) {
      int offset = Math.abs(y1 - y0) * (x - x0) / (x1 - x0);
      return y1 < y0 ? y0 - offset : y0 + offset;
   }

   // Multiplies spectrum[x0..min(x1,n)) by the line from (x0,y0) to (x1,y1), stepped in integers.
   private static void renderLine(float[] spectrum, int n, int x0, int y0, int x1, int y1) {
      int dy = y1 - y0;
      int dx = x1 - x0;
      // base is dy / dx truncated toward zero; the error sums what truncation drops and adds one
      // more step each time it reaches dx. From (0,10) to (4,13) this gives 10, 10, 11, 12.
      int base = dy / dx;
      int step = dy < 0 ? base - 1 : base + 1;
      int remainder = Math.abs(dy) - Math.abs(base * dx);
      int error = 0;
      int y = y0;
      // Stops at n so a segment past the block's end writes nothing there.
      int end = Math.min(n, x1);
      for(int x = x0; x < end; ++x) {
         if(x > x0) {
            error += remainder;
            if(error >= dx) {
               error -= dx;
               y += step;
            } else {
               y += base;
            }
         }

         spectrum[x] *= INVERSE_DB[y];
      }
   }

   static {
      for(int i = 0; i < 256; ++i) {
         INVERSE_DB[i] = (float)Math.exp((i - 255) * 0.0629613086);
      }
   }
}
