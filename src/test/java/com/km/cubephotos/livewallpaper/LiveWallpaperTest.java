/*
 * Drives the two live wallpapers in two halves. First a settings screen is tapped through to Set
 * wallpaper, which must store the chosen style and size and open the system chooser for the
 * matching service. Then the wallpaper service and its engine are created the way the system would
 * create them, and the renderer is read back from the engine's GL view. Photo saving, GL ES
 * reporting and width measuring come from AlwaysOnOverlayTest, and each test starts with ES 2
 * reported.
 */
package com.km.cubephotos.livewallpaper;

import static com.km.cubephotos.livewallpaper.AlwaysOnOverlayTest.drawnWidth;
import static com.km.cubephotos.livewallpaper.AlwaysOnOverlayTest.reportGlEsVersion;
import static com.km.cubephotos.livewallpaper.AlwaysOnOverlayTest.savePhotos;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.km.cubephotos.R;
import com.km.cubephotos.SphereWallpaperSettingActivity;
import com.km.cubephotos.WallpaperSettingActivity;
import com.km.cubephotos.livewallpaper.renderer.CubeWallpaperRenderer;
import com.km.cubephotos.livewallpaper.renderer.SphereWallpaperRenderer;
import com.km.cubephotos.processing.AppConstants;
import com.km.cubephotos.processing.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Live wallpapers: the settings screens, then the engine the system creates and its renderer. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reportEs2() {
		reportGlEsVersion(0x20000);
	}

	/**
	 * Taps each id in order, so the taps can be style images or size radio buttons. It then finds
	 * Set wallpaper by its visible text rather than by id and taps the first match; get(0) throws
	 * if no view matches.
	 */
	static Activity tapSetWallpaper(Class<? extends Activity> screen, int... taps) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		for (int id : taps) {
			activity.findViewById(id).performClick();
		}
		ArrayList<View> buttons = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(buttons,
				activity.getString(R.string.set_wallpaper), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		return activity;
	}

	/** Creates the wallpaper service and its engine as the system does. */
	static GLWallpaperService.GLEngine engine(Class<? extends GLWallpaperService> serviceClass) {
		// The result of onCreateEngine is cast to GLEngine, so the service must return that type.
		// onCreate is then called by hand with the engine's own surface holder, as the system
		// would do after creating it.
		GLWallpaperService.GLEngine engine = (GLWallpaperService.GLEngine) Robolectric
				.setupService(serviceClass).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	static void assertChooserNames(Activity activity, Class<?> service) {
		// The wallpaper is not set directly. The screen must start ACTION_CHANGE_LIVE_WALLPAPER
		// with the service's component in the extra, which is the intent for the system's
		// live-wallpaper preview.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName(activity, service),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void cubeWallpaperIsSetAndDrawnOverItsStyle() {
		// Three cube wallpaper photos, with style 4 tapped and the medium size chosen.
		savePhotos(3, true, false);
		Activity activity = tapSetWallpaper(WallpaperSettingActivity.class,
				R.id.imageview_style4, R.id.radioButtonWallpaperCubeSizeMedium);
		// Tapping imageview_style4 is stored as style 3 and draws bg4, and the medium size is
		// stored as size 1 with ratio 0.25.
		assertEquals(3, Settings.getSelectedStyle(app));
		assertEquals(1, Settings.getSelectedWallpaperSize(app));
		assertEquals(0.25f, Settings.getSelectedWallpaperSizeRatio(app), 0);
		assertChooserNames(activity, CubeWallpaperService.class);

		GLWallpaperService.GLEngine engine = engine(CubeWallpaperService.class);
		CubeWallpaperRenderer renderer = ReflectionHelpers.getField(engine.glSurfaceView, "mRenderer");
		assertEquals(3, renderer.bitmaps.size());
		assertEquals(R.drawable.bg4, renderer.backgroundId);
		// 270 = 0.25 * 1080, the stored ratio applied to the screen width.
		assertEquals(270, drawnWidth(renderer, renderer.mvpMatrix), 0.5);
		assertEquals(3, renderer.textureIds.length);
	}

	@Test
	public void setWallpaperWithoutPhotoShowsToastAndStoresNothing() {
		// With no wallpaper photo saved, the screen must show a toast, leave the style at 0 and
		// start no chooser.
		Activity activity = tapSetWallpaper(WallpaperSettingActivity.class, R.id.imageview_style4);
		assertEquals(app.getString(R.string.label_select_image), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Settings.getSelectedStyle(app));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sphereWallpaperIsOneAtlasOverItsStyle() {
		// Eight sphere wallpaper photos, with style 2 tapped and the large size chosen.
		savePhotos(8, true, true);
		Activity activity = tapSetWallpaper(SphereWallpaperSettingActivity.class,
				R.id.imageview_style2, R.id.radioButtonWallpaperCubeSizeLarge);
		assertChooserNames(activity, SphereWallpaperService.class);

		GLWallpaperService.GLEngine engine = engine(SphereWallpaperService.class);
		SphereWallpaperRenderer renderer = ReflectionHelpers.getField(engine.glSurfaceView, "mRenderer");
		// As with the sphere overlay, the eight photos become one 1024x1024 atlas.
		assertEquals(1, renderer.bitmaps.size());
		assertEquals(1024, renderer.bitmaps.get(0).getWidth());
		assertEquals(1024, renderer.bitmaps.get(0).getHeight());
		assertEquals(R.drawable.bg2, renderer.backgroundId);
		// 540 = 0.5 * 1080 for the large size.
		assertEquals(540, drawnWidth(renderer, renderer.mvpMatrix), 0.5);
		assertEquals(2, AppConstants.currentMode);
		engine.onDestroy();
	}

	@Test
	public void changedStyleReachesTheRunningWallpapers() {
		// The style changes while the engine is already running, so the new background must reach
		// the live renderer without a new engine. Here style 3 gives bg4, and sphere style 1 gives
		// bg2.
		savePhotos(1, true, false);
		GLWallpaperService.GLEngine cube = engine(CubeWallpaperService.class);
		Settings.setSelectedStyle(app, 3);
		assertEquals(R.drawable.bg4, ((CubeWallpaperRenderer) ReflectionHelpers.getField(
				cube.glSurfaceView, "mRenderer")).backgroundId);
		cube.onDestroy();
		// The sphere needs its own photo set before its engine is created.
		savePhotos(1, true, true);
		GLWallpaperService.GLEngine sphere = engine(SphereWallpaperService.class);
		Settings.setSelectedSphereStyle(app, 1);
		assertEquals(R.drawable.bg2, ((SphereWallpaperRenderer) ReflectionHelpers.getField(
				sphere.glSurfaceView, "mRenderer")).backgroundId);
		sphere.onDestroy();
	}

	@Test
	public void withoutEs2TheEngineSetsNoRendererAndEnds() {
		// Lowers the level the @Before method reported to 0.
		reportGlEsVersion(0);
		GLWallpaperService.GLEngine engine = engine(CubeWallpaperService.class);
		// With no renderer set, GLSurfaceView's mRenderer field stays null.
		assertNull(ReflectionHelpers.getField(engine.glSurfaceView, "mRenderer"));
		engine.onDestroy();
	}
}
