/*
 * Base for texture sources that keep the device, loader, owner and enabled flag given at
 * construction, plus a render mode starting at RenderModes.defaultMode that setRenderState
 * replaces. Subclasses build a Direct3D base texture for an item through createTexture.
 */
import jagdx.IDirect3DBaseTexture;

/**
 * Base texture source implementation.
 */
abstract class TextureSource
{
	TextureLoader loader;
	
	RenderMode renderState = RenderModes.defaultMode;
	
	Device device;
	
	TextureOwner owner;
	
	boolean enabled;

	/**
	 * Implemented by subclasses to return the texture for the given item.
	 */
	abstract IDirect3DBaseTexture createTexture( int item );

	void setRenderState(RenderMode renderState, byte check) {
		try {
			this.renderState = renderState;
			int guard = -99 / ((check - -14) / 32);
		} catch (RuntimeException ex) {
			throw ex;
		}
	}

	/**
	 * Initializes the texture source.
	 */
	TextureSource( Device device, TextureLoader loader, TextureOwner owner, boolean enabled, int ignored ) {
		try {
			this.owner = owner;
			this.loader = loader;
			this.enabled = enabled;
			this.device = device;
		} catch (RuntimeException ex) {
			throw ex;
		}
	}
}
