package com.km.cubephotos.livewallpaper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * Wallpaper service whose engine draws with a GLSurfaceView onto the engine's own surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/** The engines not yet destroyed, which a settings change restarts. */
	final ArrayList<GLEngine> engines = new ArrayList<GLEngine>();

	public class GLEngine extends Engine {

		/**
		 * A GLSurfaceView that is never attached to a window: its holder is the engine's, so the
		 * engine's surface events start, size and stop its GL thread.
		 */
		class WallpaperGLSurfaceView extends GLSurfaceView {

			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			void onDestroy() {
				// Ends the GL thread, as a view leaving its window would.
				super.onDetachedFromWindow();
			}
		}

		WallpaperGLSurfaceView glSurfaceView;
		// The view has no GL thread to pause or resume until a renderer is set.
		private boolean rendererSet;

		public GLEngine() {
			super();
			engines.add(this);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			glSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (rendererSet) {
				if (visible) {
					glSurfaceView.onResume();
				} else {
					glSurfaceView.onPause();
				}
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			engines.remove(this);
			glSurfaceView.onDestroy();
		}

		/**
		 * Builds the view and its renderer again, as onCreate does, on the surface as it is now: a
		 * view takes one renderer only, so new settings need a new view.
		 */
		void restart() {
			SurfaceHolder holder = getSurfaceHolder();
			glSurfaceView.onDestroy();
			holder.removeCallback(glSurfaceView);
			onCreate(holder);
			if (rendererSet) {
				if (!isVisible()) {
					glSurfaceView.onPause();
				}
				if (holder.getSurface().isValid()) {
					Rect frame = holder.getSurfaceFrame();
					glSurfaceView.surfaceCreated(holder);
					glSurfaceView.surfaceChanged(holder, PixelFormat.UNKNOWN, frame.width(),
							frame.height());
				}
			}
		}

		protected void setEGLContextClientVersion(int version) {
			glSurfaceView.setEGLContextClientVersion(version);
		}

		protected void setPreserveEGLContextOnPause(boolean preserve) {
			glSurfaceView.setPreserveEGLContextOnPause(preserve);
		}

		protected void setRenderer(GLSurfaceView.Renderer renderer) {
			glSurfaceView.setRenderer(renderer);
			rendererSet = true;
		}
	}
}
