package com.km.cubephotos.livewallpaper.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Draws a spinning UV sphere, textured with the one atlas of the photos, over transparency.
 */
public class SphereOverlayRenderer extends ShapeRenderer {

	private static final int STACKS = 24;
	private static final int SLICES = 48;

	private final FloatBuffer vertices;
	private final ShortBuffer indices;

	/**
	 * @param size the chosen size: 0 large, 1 medium, 2 small
	 * @param ratio the sphere's width on screen over the screen's width
	 */
	public SphereOverlayRenderer(Context context, ArrayList<Bitmap> bitmaps, int size,
			float ratio) {
		this(context, bitmaps, size, ratio, 0);
	}

	SphereOverlayRenderer(Context context, ArrayList<Bitmap> bitmaps, int size, float ratio,
			int backgroundId) {
		super(context, bitmaps, size, ratio, backgroundId);

		// Rings from the north pole down, each with a seam vertex at both ends; u runs round the
		// sphere and v from top to bottom of the atlas.
		float[] data = new float[(STACKS + 1) * (SLICES + 1) * 5];
		int k = 0;
		for (int i = 0; i <= STACKS; i++) {
			double theta = Math.PI * i / STACKS;
			for (int j = 0; j <= SLICES; j++) {
				double phi = 2 * Math.PI * j / SLICES;
				data[k++] = (float) (Math.sin(theta) * Math.sin(phi));
				data[k++] = (float) Math.cos(theta);
				data[k++] = (float) (Math.sin(theta) * Math.cos(phi));
				data[k++] = (float) j / SLICES;
				data[k++] = (float) i / STACKS;
			}
		}
		vertices = floatBuffer(data);

		short[] triangles = new short[STACKS * SLICES * 6];
		k = 0;
		for (int i = 0; i < STACKS; i++) {
			for (int j = 0; j < SLICES; j++) {
				short upper = (short) (i * (SLICES + 1) + j);
				short lower = (short) (upper + SLICES + 1);
				triangles[k++] = upper;
				triangles[k++] = lower;
				triangles[k++] = (short) (upper + 1);
				triangles[k++] = (short) (upper + 1);
				triangles[k++] = lower;
				triangles[k++] = (short) (lower + 1);
			}
		}
		indices = ByteBuffer.allocateDirect(triangles.length * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		indices.put(triangles).position(0);
	}

	@Override
	void drawShape() {
		bindVertices(vertices);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(),
				GLES20.GL_UNSIGNED_SHORT, indices);
	}
}
