/*
 * Drives the always-on cube and sphere from start to end under Robolectric. Photos are saved
 * through ImageSaver, the settings screen is built and its Start button tapped, and the service
 * that screen starts is built by hand from the captured intent. LiveWallpaperTest reuses the
 * static helpers: reportGlEsVersion sets the device's GL ES level, savePhotos fills the photo
 * store, drawnWidth runs a renderer through its GL callbacks, and windows and renderer pull the GL
 * view and its renderer out of the window manager's shadow. Each test starts from the ES 2 report
 * made in the @Before method, and a test may lower that level afterwards.
 */
package com.km.cubephotos.livewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.km.cubephotos.AlwaysOnCubeSettingActivity;
import com.km.cubephotos.AlwaysOnSphereSettingActivity;
import com.km.cubephotos.MainActivity;
import com.km.cubephotos.R;
import com.km.cubephotos.drawoverapps.CubeService;
import com.km.cubephotos.drawoverapps.SphereService;
import com.km.cubephotos.livewallpaper.renderer.CubeOverlayRenderer;
import com.km.cubephotos.livewallpaper.renderer.SphereOverlayRenderer;
import com.km.cubephotos.processing.AppConstants;
import com.km.cubephotos.processing.ImageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Always-on cube and sphere: settings screen, overlay service, renderer, notification. */
@RunWith(RobolectricTestRunner.class)
public class AlwaysOnOverlayTest {
	/**
	 * Robolectric's application for the test, used to read strings and the queues of started and
	 * stopped services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reportEs2() {
		// 0x20000 is the reqGlEsVersion encoding of ES 2.0, with the major version in the upper 16
		// bits; LiveWallpaperTest passes 0 to check the case with no ES 2.
		reportGlEsVersion(0x20000);
	}

	static void reportGlEsVersion(int version) {
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = version;
		// The ActivityManager shadow hands this ConfigurationInfo back from
		// getDeviceConfigurationInfo for the rest of the test.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
				.setDeviceConfigurationInfo(info);
	}

	static void savePhotos(int count, boolean wallpaper, boolean sphere) {
		for (int i = 0; i < count; i++) {
			// Names run from 0.png to (count-1).png. The two flags go straight to ImageSaver, and
			// each test passes the pair that matches its screen: false,false for the cube overlay,
			// false,true for the sphere overlay, true,false for the cube wallpaper and true,true
			// for the sphere wallpaper.
			ImageSaver.saveBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), i + ".png",
					wallpaper, sphere);
		}
	}

	/** Runs the renderer as the GL thread would on a 1080x1920 screen; gives the shape's width. */
	static float drawnWidth(GLSurfaceView.Renderer renderer, float[] mvp) {
		// Null GL and config objects are passed because no real GL context exists here, so a
		// renderer that dereferenced them would throw.
		renderer.onSurfaceCreated(null, null);
		// Worked example: a row length of 0.5 gives 0.5 * 1080 = 540 px, half the screen, and
		// 0.125 gives 135 px, an eighth. mvp[12], the row's translation, is left out, so where the
		// shape sits does not change the width.
		renderer.onSurfaceChanged(null, 1080, 1920);
		renderer.onDrawFrame(null);
		// The renderer writes into mvp in place, so a copy is kept to compare against the second
		// frame.
		float[] first = mvp.clone();
		renderer.onDrawFrame(null);
		// The width is then read from the second frame's matrix.
		assertFalse("turns between frames", Arrays.equals(first, mvp));
		// A model 2 units wide spans 2 * |mvp row x| of the 2 clip units across 1080 px.
		return (float) Math.sqrt(mvp[0] * mvp[0] + mvp[4] * mvp[4] + mvp[8] * mvp[8]) * 1080;
	}

	/** Taps Start and runs the service it starts; returns the service's overlay window. */
	static ServiceController<? extends Service> start(Class<? extends Activity> screen,
			Class<? extends Service> serviceClass, int sizeButton) {
		// setup() runs the screen through create, start and resume, so its views and click
		// handlers exist before any tap.
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		// 0 means no size button is tapped, and the screen keeps its default size.
		if (sizeButton != 0) {
			activity.findViewById(sizeButton).performClick();
		}
		// The cube and sphere screens both use the id btnStartCube for Start.
		activity.findViewById(R.id.btnStartCube).performClick();
		// A successful start closes the screen with RESULT_OK, while the no-photo test shows that
		// a refused start keeps it open.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// startService only queues the intent here, so it is taken from the queue and replayed
		// into a service built by hand.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
		// create() followed by startCommand with start id 1 models the first delivery;
		// startDeliveredTwiceKeepsOneOverlay later sends id 2 as a repeat.
		return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
	}

	/** The overlay windows: those that hold the GL view. */
	static List<View> windows(Service service) {
		// Robolectric's ShadowWindowManagerImpl records the views added through the service's
		// WindowManager, so they can be listed afterwards.
		ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		List<View> overlays = new ArrayList<>();
		for (View window : wm.getViews()) {
			// A window counts only if it holds R.id.imageView, so other windows are left out of
			// the count.
			if (window.findViewById(R.id.imageView) != null) {
				overlays.add(window);
			}
		}
		return overlays;
	}

	static Object renderer(View window) {
		// Reads GLSurfaceView's private mRenderer field by reflection because the view has no
		// getter. The field stays null when no renderer was ever set.
		return ReflectionHelpers.getField(window.findViewById(R.id.imageView), "mRenderer");
	}

	@Test
	public void cubeStartsDrawsAndStopsFromNotification() {
		// Two cube photos and the large size: the renderer must hold both bitmaps, upload them as
		// two distinct textures and draw at half the screen width.
		savePhotos(2, false, false);
		ServiceController<? extends Service> service = start(AlwaysOnCubeSettingActivity.class,
				CubeService.class, R.id.radio_buttonSizeLarge);
		// The intent the screen built carries startForegroundAction as its action.
		assertEquals(AppConstants.startForegroundAction, service.getIntent().getAction());
		List<View> windows = windows(service.get());
		assertEquals(1, windows.size());
		// The cube service posts its foreground notification as 101, and the sphere test expects
		// 102.
		assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());

		CubeOverlayRenderer renderer = (CubeOverlayRenderer) renderer(windows.get(0));
		assertEquals(2, renderer.bitmaps.size());
		// 540 = 0.5 * 1080, so the large size draws the cube half the screen wide.
		assertEquals(540, drawnWidth(renderer, renderer.mvpMatrix), 0.5);
		assertEquals(2, renderer.textureIds.length);
		assertNotEquals(renderer.textureIds[0], renderer.textureIds[1]);

		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		// Launching MainActivity with the intent saved in the notification's PendingIntent does
		// what a tap on the notification does, and MainActivity must then stop CubeService.
		Robolectric.buildActivity(MainActivity.class,
				shadowOf(notification.contentIntent).getSavedIntent()).setup();
		assertEquals(CubeService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Destroying the service must remove its overlay window.
		service.destroy();
		assertTrue(windows(service.get()).isEmpty());
	}

	@Test
	public void startDeliveredTwiceKeepsOneOverlay() {
		// A second startCommand, with id 2, must not add a second overlay. The check runs for both
		// shapes, and the cube is destroyed before the sphere starts so that each count covers one
		// service.
		savePhotos(1, false, false);
		ServiceController<? extends Service> cube = start(AlwaysOnCubeSettingActivity.class,
				CubeService.class, 0);
		cube.startCommand(0, 2);
		assertEquals(1, windows(cube.get()).size());
		cube.destroy();
		// Sphere photos are a separate set, so one is saved before the sphere screen can start.
		savePhotos(1, false, true);
		ServiceController<? extends Service> sphere = start(AlwaysOnSphereSettingActivity.class,
				SphereService.class, 0);
		sphere.startCommand(0, 2);
		assertEquals(1, windows(sphere.get()).size());
	}

	@Test
	public void slotOfAPhotoFourTimesTheThumbnailIsDecodedAtAQuarter() {
		// A 400x400 photo in slot 0 must appear as a thumbnail 100 px wide, which is 400 / 4.
		ImageSaver.saveBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), "0.png",
				false, false);
		Activity activity = Robolectric.buildActivity(AlwaysOnCubeSettingActivity.class).setup().get();
		ImageView slot = activity.findViewById(R.id.imgViewPhoto0);
		assertEquals(100, ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void startWithoutPhotoShowsToastAndStartsNothing() {
		// No photo is saved, so Start must be refused.
		Activity activity = Robolectric.buildActivity(AlwaysOnCubeSettingActivity.class).setup().get();
		activity.findViewById(R.id.btnStartCube).performClick();
		assertEquals(app.getString(R.string.label_select_image), ShadowToast.getTextOfLatestToast());
		// Nothing reaches the startService queue, and the screen stays open.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sphereOfEightPhotosIsOneAtlasAnEighthWideWhenNoSizeWasChosen() {
		savePhotos(8, false, true);
		// First run: no size tapped, so the screen stores ratio 0 with size small.
		ServiceController<? extends Service> service = start(AlwaysOnSphereSettingActivity.class,
				SphereService.class, 0);
		// 102 is the sphere service's foreground notification id.
		assertEquals(102, shadowOf(service.get()).getLastForegroundNotificationId());
		SphereOverlayRenderer renderer = (SphereOverlayRenderer) renderer(windows(service.get()).get(0));
		// All eight photos go into one 1024x1024 bitmap instead of eight textures.
		assertEquals(1, renderer.bitmaps.size());
		assertEquals(1024, renderer.bitmaps.get(0).getWidth());
		assertEquals(1024, renderer.bitmaps.get(0).getHeight());
		// 135 = 1080 / 8, which is a row length of 0.125 when the size is left at its default.
		assertEquals(135, drawnWidth(renderer, renderer.mvpMatrix), 0.5);
	}
}
