/*
 * Base for the GL live wallpapers. Each engine it creates checks for OpenGL ES 2.0 when it is
 * created, sets up a version 2 context kept across pauses, and takes its renderer from the
 * subclass's createRenderer.
 */
package com.km.cubephotos.livewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class OpenGLES2WallpaperService extends GLWallpaperService
{
  abstract GLSurfaceView.Renderer createRenderer();

  @Override
  public WallpaperService.Engine onCreateEngine() {
    return new GLES2Engine();
  }

  class GLES2Engine extends GLWallpaperService.GLEngine
  {
    GLES2Engine()
    {
      super();
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder)
    {
      super.onCreate(surfaceHolder);
      ActivityManager am = (ActivityManager)OpenGLES2WallpaperService.this.getSystemService(Context.ACTIVITY_SERVICE);

      ConfigurationInfo info = am.getDeviceConfigurationInfo();

      // OpenGL ES 2.0 is required
      if (info.reqGlEsVersion < 0x00020000) {
        // Returning here leaves the engine without a renderer, and createRenderer is never called.
        return;
      }

      setEGLContextClientVersion(2);

      setPreserveEGLContextOnPause(true);

      // createRenderer runs only after the context settings above are applied.
      setRenderer(OpenGLES2WallpaperService.this.createRenderer());
    }
  }
}
