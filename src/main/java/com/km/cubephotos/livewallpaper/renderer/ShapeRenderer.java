package com.km.cubephotos.livewallpaper.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 2.0 drawing shared by the cube and the sphere: a shape textured with the photos, spinning
 * in the middle of the screen, over a background image or over transparency. Vertices are
 * interleaved x, y, z, u, v.
 */
abstract class ShapeRenderer implements GLSurfaceView.Renderer {

	private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = uMVPMatrix * aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";

	private static final String FRAGMENT_SHADER = "precision mediump float;\n"
			+ "uniform sampler2D uTexture;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
			+ "}\n";

	// A full-screen quad as a triangle strip; a bitmap's first row is at v = 0.
	private static final float[] QUAD = { -1, -1, 0, 0, 1, 1, -1, 0, 1, 1, -1, 1, 0, 0, 0,
			1, 1, 0, 1, 0 };

	// Degrees turned each frame, and the fixed tilt that shows the top of the shape.
	private static final float SPIN_STEP = 0.5f;
	private static final float TILT = 20f;

	private final Context context;
	private final float ratio;
	private final FloatBuffer quad = floatBuffer(QUAD);

	/** The photos, one texture each. */
	public final ArrayList<Bitmap> bitmaps;
	/** The background drawable, or 0 for none: the screen is then cleared to transparent. */
	public final int backgroundId;
	public int[] textureIds = new int[0];
	public final float[] mvpMatrix = new float[16];

	private final float[] viewProjectionMatrix = new float[16];
	private final float[] modelMatrix = new float[16];
	private final float[] backgroundMatrix = new float[16];
	private int backgroundTexture, backgroundWidth, backgroundHeight;
	private float angle;

	private int program, positionHandle, texCoordHandle, mvpHandle;

	/**
	 * @param ratio the shape's width on screen over the screen's width
	 * @param size the chosen size: 0 large, 1 medium, 2 small
	 */
	ShapeRenderer(Context context, ArrayList<Bitmap> bitmaps, int size, float ratio,
			int backgroundId) {
		this.context = context;
		// A copy, since the callers refill the shared list while this one draws.
		this.bitmaps = new ArrayList<Bitmap>(bitmaps);
		// The ratio getters give 0 when none was stored: the size then gives half, a quarter
		// or an eighth of the width, as the settings screens do.
		this.ratio = ratio > 0 ? ratio : 0.5f / (1 << size);
		this.backgroundId = backgroundId;
	}

	/** Draws the shape with its vertices bound through bindVertices and textureIds. */
	abstract void drawShape();

	static FloatBuffer floatBuffer(float[] data) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(data).position(0);
		return buffer;
	}

	void bindVertices(FloatBuffer vertices) {
		vertices.position(0);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 20, vertices);
		vertices.position(3);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 20, vertices);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e("ShapeRenderer", GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	private static int loadTexture(Bitmap bitmap) {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Photos need not be a power of two in size, which GLES 2.0 allows only when clamped.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return ids[0];
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);

		// A new context has none of the old textures, so all are loaded again.
		textureIds = new int[bitmaps.size()];
		for (int i = 0; i < textureIds.length; i++) {
			textureIds[i] = loadTexture(bitmaps.get(i));
		}
		if (backgroundId != 0) {
			Bitmap background = BitmapFactory.decodeResource(context.getResources(), backgroundId);
			backgroundWidth = background.getWidth();
			backgroundHeight = background.getHeight();
			backgroundTexture = loadTexture(background);
			background.recycle();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// x runs from -1 to 1 across the width and y keeps the same scale, so a shape 2 units
		// wide scaled by ratio is ratio * width pixels wide.
		float aspect = (float) height / width;
		float[] projection = new float[16];
		float[] view = new float[16];
		Matrix.orthoM(projection, 0, -1, 1, -aspect, aspect, 1, 5);
		Matrix.setLookAtM(view, 0, 0, 0, 3, 0, 0, 0, 0, 1, 0);
		Matrix.multiplyMM(viewProjectionMatrix, 0, projection, 0, view, 0);

		// The background covers the screen, cut at the sides or at the top and bottom so it keeps
		// its shape.
		Matrix.setIdentityM(backgroundMatrix, 0);
		if (backgroundWidth > 0) {
			float scale = (float) backgroundHeight * width / (backgroundWidth * height);
			if (scale > 1) {
				Matrix.scaleM(backgroundMatrix, 0, 1, scale, 1);
			} else {
				Matrix.scaleM(backgroundMatrix, 0, 1 / scale, 1, 1);
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		if (backgroundId != 0) {
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			GLES20.glUniformMatrix4fv(mvpHandle, 1, false, backgroundMatrix, 0);
			bindVertices(quad);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}

		angle = (angle + SPIN_STEP) % 360;
		Matrix.setRotateM(modelMatrix, 0, TILT, 1, 0, 0);
		Matrix.rotateM(modelMatrix, 0, angle, 0, 1, 0);
		Matrix.scaleM(modelMatrix, 0, ratio, ratio, ratio);
		Matrix.multiplyMM(mvpMatrix, 0, viewProjectionMatrix, 0, modelMatrix, 0);

		// With no photo there is nothing to put on the shape.
		if (textureIds.length > 0) {
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
			drawShape();
		}
	}
}
