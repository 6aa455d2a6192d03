/**
 * Abstract drawing target whose basic primitives (clip, sprite, polygon, image, mesh and
 * transformed draws) are left to subclasses. Final helpers on top of them fill in fixed default
 * arguments. The rotation helpers take a position, a pivot, a fixed-point scale and a rotation.
 * They turn these into three corner points of the rotated width-by-height rectangle and pass them
 * to drawTransformed or drawMesh. drawRotated and drawRotatedMesh use the centre from getWidth and
 * getHeight as the pivot, so those getters must already give the current size.
 */
abstract class Canvas2 implements Surface {

	abstract int getHeight();
	abstract int getWidth();

	abstract void setClip(int clipX, int clipY, int clipWidth, int clipHeight, int sceneWidth, int sceneHeight);
	abstract void drawMesh(float xPt0, float yPt0, float xPt1, float yPt1, float xPt2, float yPt2, int depth, Batch src, int srcX, int srcY);
	abstract void drawTransformed(float xPt0, float yPt0, float xPt1, float yPt1, float xPt2, float yPt2, int op, int color, int mode, int extra);
	abstract void drawImage(int dstX, int dstY, Batch src, int srcX, int srcY);
	abstract void setPadding(int offsetX, int offsetY, int paddingRight, int paddingBottom);
	abstract void fillRect(int x, int y, int op, int color, int mode);

	abstract void drawSprite(int x, int y, int width, int height, int op, int color, int mode);

	abstract void fillLine(int x, int y, int mode);
	abstract void drawPolygon(int x, int y, int width, int height, int op, int color, int mode, int extra);
	abstract int getFullWidth();
	abstract int getFullHeight();
	abstract void setBuffer(int[] pixels);

	public Canvas2() {
	}

	/**
	 * Shorthand that fills in op 1, color 0 and mode 1, the same trio used by drawBox, drawRotated
	 * and drawPoint.
	 */
	final void drawSprite(int dstX, int dstY, int width, int height) {
		drawSprite(dstX, dstY, width, height, 1, 0, 1);
	}

	final void drawBox(int x, int y, int width, int height) {
		drawPolygon(x, y, width, height, 1, 0, 1, 1);
	}

	/**
	 * Pivots about the centre: for width 10 and height 6 the pivot is (5.0, 3.0).
	 */
	final void drawRotated(float x, float y, int scale, int rotation) {
		drawRotatedTransformAbout(x, y, getWidth() / 2.0F, getHeight() / 2.0F, scale, rotation, 1, 0, 1);
	}

	final void drawRotatedTransform(float x, float y, int scale, int rotation, int op, int color, int mode) {
		drawRotatedTransformAbout(x, y, getWidth() / 2.0F, getHeight() / 2.0F, scale, rotation, op, color, mode);
	}

	private final void drawTransformedDefault(float x0, float y0, float x1, float y1, float x2, float y2, int op, int color, int mode) {
		drawTransformed(x0, y0, x1, y1, x2, y2, op, color, mode, 1);
	}

	final void drawPolygonDefault(int x, int y, int width, int height, int op, int color, int mode) {
		drawPolygon(x, y, width, height, op, color, mode, 1);
	}

	final void drawRotatedMesh(float xPt0, float yPt0, int scale, int rotation, Batch src, int srcX, int srcY) {
		drawRotatedMeshAbout(xPt0, yPt0, getWidth() / 2.0F, getHeight() / 2.0F, scale, rotation, src, srcX, srcY);
	}

	/**
	 * Returns without drawing when scale is 0, since every corner would collapse onto the anchor.
	 * Scale is fixed point with 4096 as unit: at rotation 0 and scale 4096, with width 10, height
	 * 6, pivot (5, 3) and anchor (100, 50), the corners come out as (95, 47), (105, 47) and (95,
	 * 53), the top-left, top-right and bottom-left of the rectangle.
	 */
	private final void drawRotatedTransformAbout(float anchorXPt, float anchorYPt, float ptsX, float ptsY, int scale, int rotation, int op, int color, int mode) {
		if (scale == 0) {
			return;
		}

		// the angle is given in 1/65536 of a full turn
		double angle = 9.587379924285257E-5D * (rotation & 65535);
		float dy = (float)Math.sin(angle) * scale;
		float dx = (float)Math.cos(angle) * scale;
		// Each corner is its offset from the pivot, rotated by the sin and cos terms, divided by
		// 4096 and then moved to the anchor.
		float xPt0 = (-ptsX * dx + -ptsY * dy)/4096F + anchorXPt;
		float yPt0 = (ptsX * dy + -ptsY * dx)/4096F + anchorYPt;
		float xPt1 = ((float)(getWidth() - ptsX) * dx + -ptsY * dy)/4096F + anchorXPt;
		float yPt1 = ((float)(-(getWidth() - ptsX)) * dy + -ptsY * dx)/4096F + anchorYPt;
		float xPt2 = (-ptsX * dx + (float)(getHeight() - ptsY) * dy)/4096F + anchorXPt;
		float yPt2 = (ptsX * dy + (float)(getHeight() - ptsY) * dx)/4096F + anchorYPt;

		drawTransformedDefault(xPt0, yPt0, xPt1, yPt1, xPt2, yPt2, op, color, mode);
	}

	/**
	 * Same corner math as drawRotatedTransformAbout, but the three points go to drawMesh with
	 * depth 1, along with the source batch and its coordinates.
	 */
	final void drawRotatedMeshAbout(float xPt0, float yPt0, float ptsX, float ptsY, int scale, int rotation, Batch src, int srcX, int srcY) {
		if (scale == 0) {
			return;
		}

		// the angle is given in 1/65536 of a full turn
		double angle = 9.587379924285257E-5D * (rotation & 65535);
		float dy = (float)Math.sin(angle) * scale;
		float dx = (float)Math.cos(angle) * scale;

		float xPtA = (-ptsX * dx + -ptsY * dy)/4096F + xPt0;
		float yPtA = (ptsX * dy + -ptsY * dx)/4096F + yPt0;
		float xPtB = ((float)(getWidth() - ptsX) * dx + -ptsY * dy)/4096F + xPt0;
		float yPtB = ((float)(-(getWidth() - ptsX)) * dy + -ptsY * dx)/4096F + yPt0;
		float xPtC = (-ptsX * dx + (float)(getHeight() - ptsY) * dy)/4096F + xPt0;
		float yPtC = (ptsX * dy + (float)(getHeight() - ptsY) * dx)/4096F + yPt0;

		drawMeshDefault(xPtA, yPtA, xPtB, yPtB, xPtC, yPtC, src, srcX, srcY);
	}

	private final void drawMeshDefault(float xPt0, float yPt0, float xPt1, float yPt1, float xPt2, float yPt2, Batch src, int srcX, int srcY) {
		drawMesh(xPt0, yPt0, xPt1, yPt1, xPt2, yPt2, 1, src, srcX, srcY);
	}

	/**
	 * A single point is a fillRect with the same default op, color and mode as the other
	 * shorthands.
	 */
	final void drawPoint(int x, int y) {
		fillRect(x, y, 1, 0, 1);
	}
}
