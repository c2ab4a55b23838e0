/*
 * Base for the sphere live wallpaper, mirroring OpenGLES2WallpaperService but built on
 * GLSphereWallpaperService. Its engines check for OpenGL ES 2.0, request a version 2 context kept
 * across pauses, and take their renderer from the subclass's createRenderer.
 */
package com.km.cubephotos.livewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class SphereOpenGLES2WallpaperService extends
		GLSphereWallpaperService {
	abstract GLSurfaceView.Renderer createRenderer();

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new SphereGLES2Engine();
	}

	class SphereGLES2Engine extends GLSphereWallpaperService.GLEngine {

		SphereGLES2Engine() {
			super();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			final ActivityManager am = (ActivityManager) SphereOpenGLES2WallpaperService.this
					.getSystemService(Context.ACTIVITY_SERVICE);
			final ConfigurationInfo info = am.getDeviceConfigurationInfo();
			// OpenGL ES 2.0 is required
			if (info.reqGlEsVersion < 0x00020000) {
				// Returning here leaves the engine with no renderer, and createRenderer is not
				// called.
				return;
			}

			setEGLContextClientVersion(2);
			setPreserveEGLContextOnPause(true);

			// The subclass builds its renderer only after the context version and pause setting
			// are applied.
			setRenderer(SphereOpenGLES2WallpaperService.this.createRenderer());
		}

	}
}
