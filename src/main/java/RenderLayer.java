/**
 * Abstract base for layers that draw tiles and models, holding the GameContext it belongs to. The
 * static initTiles sets the current plane and fills every empty tile slot of that plane within the
 * scene bounds.
 */
abstract class RenderLayer {

	abstract void setFlags(boolean value, boolean edit);
	abstract void setLevel(boolean isBuild, int level);
	abstract boolean isVisible(int index);
	
	abstract void flush(byte dispose);
	abstract void drawTile(byte mode, int x, int y);
	abstract void drawModel(DrawContext dummy, int x, int y);
	
	GameContext owner;
	private static final String[] messages = { toDecodedString(toXorChars("")),
			toDecodedString(toXorChars("")),
			toDecodedString(toXorChars("")) };
	
	// A layer the native library draws has no context.
	RenderLayer() {
	}

	RenderLayer(GameContext ref)
	{
		try {
			owner = ref;
		} catch (RuntimeException runtimeexception) {
			// The second message part is chosen by whether ref was null.
			throw ExceptionWrapper.wrap(runtimeexception, new StringBuffer(messages[0])
					.append(messages[ref != null ? 2 : 1]).append(')').toString());
		}
	}
	
	static final void initTiles(int plane)
	{
		// Set first, so code that reads TileState.plane, such as the NPC spawn loop, sees the new
		// plane.
		TileState.plane = plane;
		
		for(int x = 0; x < SpriteFrame.frameCounter; x++)
		{
			for(int y = 0; y < TileData2.counter; y++)
			{
				// Existing columns are kept and only null slots get a new TileColumn, so repeat
				// calls keep earlier ones; the plane's array must span at least frameCounter by
				// counter.
				if(TileData2.tiles[plane][x][y] == null)
					TileData2.tiles[plane][x][y] = new TileColumn(plane);
			}
		}
	}
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] = (char) (cs[0] ^ 30);
		}
		return cs;
	}
	
	private static String toDecodedString(char[] cs) {
		int i = cs.length;
		char[] cs2 = cs;
		for (int i2 = 0; i2 < i; i2++) {
			char[] cs3 = cs2;
			int i3 = i2;
			char c = cs3[i3];
			int i4;
			switch (i2 % 5) {
			case 0:
				i4 = 16;
				break;
			case 1:
				i4 = 88;
				break;
			case 2:
				i4 = 44;
				break;
			case 3:
				i4 = 92;
				break;
			default:
				i4 = 30;
				break;
			}
			cs3[i3] = (char) (c ^ i4);
		}
		return new String(cs2).intern();
	}
}
