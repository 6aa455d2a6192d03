/**
 * Sorts a range of an int key array in place with recursive quicksort and swaps a parallel value
 * array in step, so each value stays with its key. It also looks up tile info in TileData2's
 * three-dimensional tile array. Error-message fragments are built at class load by XORing
 * character arrays, and runtime exceptions from the sort are rewrapped through ExceptionWrapper
 * along with the call's arguments.
 */
final class IntPairSorter
{
  static int state;
  static int mode = 2;
  static int sortCalls;
  static int value;
  static int index;
  private static final String[] errorParts = { xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")) };
  
  static final void quickSortPairs(int low, int high, int[] keys, int[] values, int check)
  {
    int flowFlag = client.controlFlag;
    try
    {
      sortCalls += 1;
      if (high > low)
      {
        // The middle element is moved to high to act as pivot; store marks where the next element
        // that goes left of the pivot is placed.
        int mid = (low + high) / 2;
        int store = low;
        int pivot = keys[mid];
        keys[mid] = keys[high];
        keys[high] = pivot;
        int pivotValue = values[mid];
        values[mid] = values[high];
        values[high] = pivotValue;
        // no tie-breaking offset when the pivot is Integer.MAX_VALUE, so the sum cannot overflow
        int tieBreak = ~pivot == Integer.MIN_VALUE ? 0 : 1;
        int x = low;
        boolean checkBound = flowFlag == 0;
        while (true)
        {
          int left;
          int right;
          // Once the scan reaches high, the pivot is swapped into store, its final slot, and each
          // side is sorted recursively.
          if (checkBound && x >= high)
          {
            keys[high] = keys[store];
            keys[store] = pivot;
            values[high] = values[store];
            values[store] = pivotValue;
            quickSortPairs(low, store - 1, keys, values, check);
            if (flowFlag == 0)
            {
              quickSortPairs(store + 1, high, keys, values, -16351);
              break;
            }
            left = store + 1;
            right = high;
          }
          else
          {
            // Complementing both sides reverses their order, so this holds when keys[x] < pivot +
            // (x & tieBreak). Smaller keys move left, and keys equal to the pivot move left only
            // at odd x: with pivot 5, a 5 at x 3 moves and a 5 at x 4 stays, which spreads
            // duplicates over both sides.
            left = ~(pivot + (x & tieBreak));
            right = ~keys[x];
          }
          if (left < right)
          {
            int keyTemp = keys[x];
            keys[x] = keys[store];
            keys[store] = keyTemp;
            int valueTemp = values[x];
            values[x] = values[store];
            values[store] = valueTemp;
            store += 1;
          }
          x++;
          checkBound = true;
        }
      }
      if (check != -16351) {
        getTileDetail(117, 118, -63);
      }
    }
    catch (RuntimeException e)
    {
      // The message records each array only as null or not, never its contents.
      throw ExceptionWrapper.wrap(e, new StringBuffer(errorParts[1]).append(low).append(',').append(high).append(',').append(keys != null ? errorParts[0] : errorParts[2]).append(',').append(values != null ? errorParts[0] : errorParts[2]).append(',').append(check).append(')').toString());
    }
  }
  
  static final TileInfo getTileDetail(int plane, int x, int y)
  {
    // Out-of-range indices throw; an empty cell gives null.
    TileColumn column = TileData2.tiles[plane][x][y];
    if (column == null) {
      return null;
    }
    return column.info;
  }
  
  private static char[] toCharArrayXor(String input)
  {
    // A single-character input gets one extra XOR with 0x35 before xorDecode.
    char[] chars = input.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x35));
    }
    return chars;
  }
  
  /**
   * XORs each character in place with a key that cycles every five positions, then interns the
   * result.
   */
  private static String xorDecode(char[] input)
  {
    int length = input.length;
    char[] chars = input;
    for (int index = 0; length > index; index++)
    {
      char[] target = chars;
      int pos = index;
      char ch = chars[index];
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 57;
        break;
      case 1: 
        key = 24;
        break;
      case 2: 
        key = 33;
        break;
      case 3: 
        key = 122;
        break;
      default: 
        key = 53;
      }
      target[pos] = ((char)(ch ^ key));
    }
    return new String(chars).intern();
  }
}
