abstract class Canvas2 implements Surface {

	abstract int getWidth();
	abstract int getSize();

	abstract void setClip(int clipX, int clipY, int clipWidth, int clipHeight, int sceneWidth, int sceneHeight);
	abstract void drawMesh(float xPt0, float yPt0, float xPt1, float yPt1, float xPt2, float yPt2, int depth, Batch src, int srcX, int srcY);
	abstract void drawTransformed(float xPt0, float yPt0, float xPt1, float yPt1, float xPt2, float yPt2, int srcX, int srcY, int srcW, int srcH);
	abstract void drawImage(int dstX, int dstY, Batch src, int srcX, int srcY);
	abstract void drawRect(int x, int y, int width, int height);
	abstract void fillRect(int x, int y, int width, int height, int color);

	abstract void drawSprite(int dstX, int dstY, int srcX, int srcY, int srcW, int srcH, int alpha);

	abstract void fillLine(int x, int y, int length);
	abstract void drawPolygon(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3);
	abstract int getWidthFull();
	abstract int getDepthValue();
	abstract void setBuffer(int[] pixels);

	public Canvas2() {
	}

	final void drawSprite(int dstX, int dstY, int width, int height) {
		drawSprite(dstX, dstY, width, height, 1, 0, 1);
	}

	final void drawBox(int x, int y, int width, int height) {
		drawPolygon(x, y, width, height, 1, 0, 1, 1);
	}

	final void drawRotated(float x, float y, int width, int height) {
		drawRotatedTransformAbout(x, y, getSize() / 2.0F, getWidth() / 2.0F, width, height, 1, 0, 1);
	}

	final void drawRotatedTransform(float x, float y, int width, int height, int srcWidth, int srcHeight, int alpha) {
		drawRotatedTransformAbout(x, y, getSize() / 2.0F, getWidth() / 2.0F, width, height, srcWidth, srcHeight, alpha);
	}

	private final void drawTransformedDefault(float x0, float y0, float x1, float y1, float x2, float y2, int srcX, int srcY, int srcW) {
		drawTransformed(x0, y0, x1, y1, x2, y2, srcX, srcY, srcW, 1);
	}

	final void drawPolygonDefault(int x0, int y0, int x1, int y1, int x2, int y2, int x3) {
		drawPolygon(x0, y0, x1, y1, x2, y2, x3, 1);
	}

	final void drawRotatedMesh(float xPt0, float yPt0, int srcWidth, int srcHeight, Batch src, int srcX, int srcY) {
		drawRotatedMeshAbout(xPt0, yPt0, getSize() / 2.0F, getWidth() / 2.0F, srcWidth, srcHeight, src, srcX, srcY);
	}

	private final void drawRotatedTransformAbout(float anchorXPt, float anchorYPt, float ptsX, float ptsY, int width, int height, int srcWidth, int srcHeight, int alpha) {
		if (width == 0) {
			return;
		}

		// the angle is given in 1/65536 of a full turn
		double angle = 9.587379924285257E-5D * (height & 65535);
		float dy = (float)Math.sin(angle) * width;
		float dx = (float)Math.cos(angle) * width;
		float xPt0 = (-ptsX * dx + -ptsY * dy)/4096F + anchorXPt;
		float yPt0 = (ptsX * dy + -ptsY * dx)/4096F + anchorYPt;
		float xPt1 = ((float)(getSize() - ptsX) * dx + -ptsY * dy)/4096F + anchorXPt;
		float yPt1 = ((float)(-(getSize() - ptsX)) * dy + -ptsY * dx)/4096F + anchorYPt;
		float xPt2 = (-ptsX * dx + (float)(getWidth() - ptsY) * dy)/4096F + anchorXPt;
		float yPt2 = (ptsX * dy + (float)(getWidth() - ptsY) * dx)/4096F + anchorYPt;

		drawTransformedDefault(xPt0, yPt0, xPt1, yPt1, xPt2, yPt2, srcWidth, srcHeight, alpha);
	}

	final void drawRotatedMeshAbout(float xPt0, float yPt0, float ptsX, float ptsY, int srcWidth, int srcHeight, Batch src, int srcX, int srcY) {
		if (srcWidth == 0) {
			return;
		}

		// the angle is given in 1/65536 of a full turn
		double angle = 9.587379924285257E-5D * (srcHeight & 65535);
		float dy = (float)Math.sin(angle) * srcWidth;
		float dx = (float)Math.cos(angle) * srcWidth;

		float xPtA = (-ptsX * dx + -ptsY * dy)/4096F + xPt0;
		float yPtA = (ptsX * dy + -ptsY * dx)/4096F + yPt0;
		float xPtB = ((float)(getSize() - ptsX) * dx + -ptsY * dy)/4096F + xPt0;
		float yPtB = ((float)(-(getSize() - ptsX)) * dy + -ptsY * dx)/4096F + yPt0;
		float xPtC = (-ptsX * dx + (float)(getWidth() - ptsY) * dy)/4096F + xPt0;
		float yPtC = (ptsX * dy + (float)(getWidth() - ptsY) * dx)/4096F + yPt0;

		drawMeshDefault(xPtA, yPtA, xPtB, yPtB, xPtC, yPtC, src, srcX, srcY);
	}

	private final void drawMeshDefault(float xPt0, float yPt0, float xPt1, float yPt1, float xPt2, float yPt2, Batch src, int srcX, int srcY) {
		drawMesh(xPt0, yPt0, xPt1, yPt1, xPt2, yPt2, 1, src, srcX, srcY);
	}

	final void drawPoint(int x, int y) {
		fillRect(x, y, 1, 0, 1);
	}
}
