/**
 * Holds shared static data: a 23-entry int table filled at class load, an LruCache built with 86
 * and -1, an Archive reference and a counter. clear nulls these references. Errors are rewrapped
 * with a prefix made by the per-position XOR transform below.
 */
final class LookupTables
{
  static int counter;
  static int[] lookupTable;
  static LruCache cache;
  static Archive archive;
  private static final String errorPrefix = xorDecode(toCharArrayXor(""));
  
  static
  {
    // Indices 0-3 stay 0, 4-8 hold 1, 9-21 hold 2, and 22 holds 3.
    int[] table = new int[23];
    table[4] = 1;
    table[5] = 1;
    table[6] = 1;
    table[7] = 1;
    table[8] = 1;
    table[9] = 2;
    table[10] = 2;
    table[11] = 2;
    table[12] = 2;
    table[13] = 2;
    table[14] = 2;
    table[15] = 2;
    table[16] = 2;
    table[17] = 2;
    table[18] = 2;
    table[19] = 2;
    table[20] = 2;
    table[21] = 2;
    table[22] = 3;
    lookupTable = table;
    
    cache = new LruCache(86, -1);
  }
  
  public static void clear(boolean done)
  {
    try
    {
      // The static initializer runs only once per class load, so the table and cache stay null
      // after this.
      cache = null;
      archive = null;
      lookupTable = null;
      if (!done) {
        clear(false);
      }
    }
    catch (RuntimeException e)
    {
      throw ExceptionWrapper.wrap(e, new StringBuffer(errorPrefix).append(done).append(')').toString());
    }
  }
  
  private static char[] toCharArrayXor(String input)
  {
    char[] chars = input.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x58));
    }
    return chars;
  }
  
  /**
   * XORs each character in place with keys cycling over five positions, then interns the result.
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
        key = 19;
        break;
      case 1: 
        key = 4;
        break;
      case 2: 
        key = 73;
        break;
      case 3: 
        key = 111;
        break;
      default: 
        key = 88;
      }
      target[pos] = ((char)(ch ^ key));
    }
    return new String(chars).intern();
  }
}
