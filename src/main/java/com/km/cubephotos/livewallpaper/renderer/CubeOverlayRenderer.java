package com.km.cubephotos.livewallpaper.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Draws a spinning cube, one photo per face, over transparency.
 */
public class CubeOverlayRenderer extends ShapeRenderer {

	// Six faces of four vertices each, as triangle strips, each photo upright seen from outside.
	private static final float[] FACES = {
			// front
			-1, -1, 1, 0, 1, 1, -1, 1, 1, 1, -1, 1, 1, 0, 0, 1, 1, 1, 1, 0,
			// right
			1, -1, 1, 0, 1, 1, -1, -1, 1, 1, 1, 1, 1, 0, 0, 1, 1, -1, 1, 0,
			// back
			1, -1, -1, 0, 1, -1, -1, -1, 1, 1, 1, 1, -1, 0, 0, -1, 1, -1, 1, 0,
			// left
			-1, -1, -1, 0, 1, -1, -1, 1, 1, 1, -1, 1, -1, 0, 0, -1, 1, 1, 1, 0,
			// top
			-1, 1, 1, 0, 1, 1, 1, 1, 1, 1, -1, 1, -1, 0, 0, 1, 1, -1, 1, 0,
			// bottom
			-1, -1, -1, 0, 1, 1, -1, -1, 1, 1, -1, -1, 1, 0, 0, 1, -1, 1, 1, 0 };

	private final FloatBuffer vertices = floatBuffer(FACES);

	/**
	 * @param size the chosen size: 0 large, 1 medium, 2 small
	 * @param ratio the cube's width on screen over the screen's width
	 */
	public CubeOverlayRenderer(Context context, ArrayList<Bitmap> bitmaps, int size,
			float ratio) {
		this(context, bitmaps, size, ratio, 0);
	}

	CubeOverlayRenderer(Context context, ArrayList<Bitmap> bitmaps, int size, float ratio,
			int backgroundId) {
		super(context, bitmaps, size, ratio, backgroundId);
	}

	@Override
	void drawShape() {
		bindVertices(vertices);
		for (int face = 0; face < 6; face++) {
			// Photos repeat in order when there are fewer than six.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[face % textureIds.length]);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, face * 4, 4);
		}
	}
}
