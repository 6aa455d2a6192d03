/**
 * Loads images and meshes from an Archive. getCachedSprite returns a Canvas2 from
 * ModelCaches.canvasCache, building and storing it on a miss, and load reads a mesh file into a
 * RasterSpan. A static LruCache is made at class load and reset drops it. Every method except load
 * rethrows a RuntimeException wrapped with its arguments summarised.
 */
final class ModelLoader {

	static final Canvas2 getCachedSprite(byte byte0, Archive archive, int fileId) {
		try {
			loadCount++;
			Canvas2 sprite = (Canvas2) ModelCaches.canvasCache.get(1, fileId);
			if (byte0 >= -97)
				initWindow(-117, 62, 100);
			if (sprite != null) return sprite;
			// On a miss the sprite is built by one of two paths chosen by
			// RenderOptions.altSprites. One is the alternate loader converted by
			// Rendering.spriteConverter; the other is CanvasDecoder on the raw file bytes. Either
			// way it is stored in canvasCache under fileId before it is returned.
			if (RenderOptions.altSprites) {
				sprite = Rendering.spriteConverter.createPrimitiveFromTile(IndexedSprite.loadSpriteAlt(archive, fileId), true);
				ModelCaches.canvasCache.put(sprite, fileId, (byte) 87);
				return sprite;
			} else {
				sprite = CanvasDecoder.decode(archive.getSingleFile(fileId, (byte) 92), false);
				ModelCaches.canvasCache.put(sprite, fileId, (byte) 87);
				return sprite;
			}
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[2])).append(byte0).append(',').append(archive != null ? strings[1] : strings[0]).append(',').append(fileId).append(')').toString());
		}
	}

	static final void initWindow(int type, int id, int k) {
		try {
			initCount++;
			WindowState windowstate = WindowFactory.create(id, 5, false);
			if (k != -17782)
				getCachedSprite((byte) -127, null, -7);
			// The type is written after init, so the value passed in is the one left on the window
			// when this returns.
			windowstate.init(31351);
			windowstate.type = type;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[4])).append(type).append(',').append(id).append(',').append(k).append(')').toString());
		}
	}

	public static void reset(boolean flag) {
		try {
			// The cache made in the static initialiser is dropped, and nothing in this class
			// recreates it.
			cache = null;
			if (!flag)
				return;
			getCachedSprite((byte) 117, null, -33);
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[3])).append(flag).append(')').toString());
		}
	}

	// A model: u16 vertex count, u16 face count, then x, y, z (s16) a vertex, then a, b, c and colour (u16) a face.
	static final RasterSpan load(int file, int group, Archive archive, int guard) {
		// A null from the archive is passed straight back to the caller, and no mesh is built.
		byte[] data = archive.getFile(true, file, group);
		if (data == null)
			return null;
		BitReader reader = new BitReader(data);
		int vertices = reader.readUnsignedShort(-14795);
		int faces = reader.readUnsignedShort(-14795);
		RasterSpan mesh = new RasterSpan(vertices, faces, 0);
		for (int i = 0; i < vertices; i++) {
			// Each read is unsigned and cast to short to recover the signed value: 0xFFFF gives
			// -1, while 0x7FFF stays 32767.
			int x = (short) reader.readUnsignedShort(-14795);
			int y = (short) reader.readUnsignedShort(-14795);
			// The arguments go in as y, flag, x, z, while the file stores x, y, z. Keep this order
			// when editing.
			mesh.addVertex(y, true, x, (short) reader.readUnsignedShort(-14795));
		}
		for (int i = 0; i < faces; i++) {
			int a = reader.readUnsignedShort(-14795);
			int b = reader.readUnsignedShort(-14795);
			int c = reader.readUnsignedShort(-14795);
			// Indices a, b and c are passed unsigned (0 to 65535), but the colour is cast to
			// short, so 0x8000 arrives as -32768. The other arguments are fixed.
			mesh.addFace(0, (byte) 0, a, (short) reader.readUnsignedShort(-14795), (short) -1, b, c, (byte) 0, (byte) 0);
		}
		return mesh;
	}

	static int loadCount;
	static int initCount;
	static int cacheHits = 0;
	static LruCache cache;
	private static String strings[] = { decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")) };

	private  static char[] toCharsXor(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0xc;
		return ac;
	}


		static {
		cache = new LruCache(90, -1);
	}




	private static String decode(char ac[]) {
		for (int i = 0; i < ac.length; i++) {
	        switch(i % 5) {
	        case 0: // '\0'
	            ac[i] ^= 0x7c;
	            break;

	        case 1: // '\001'
	            ac[i] ^= 0x78;
	            break;

	        case 2: // '\002'
	            ac[i] ^= 0x6a;
	            break;

	        case 3: // '\003'
	            ac[i] ^= 0x7c;
	            break;

	        default:
	            ac[i] ^= 0xc;
	            break;
	        }
	    }
		return (new String(ac)).intern();
	}
}
