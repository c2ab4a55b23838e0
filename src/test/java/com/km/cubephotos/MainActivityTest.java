/*
 * Robolectric tests of how the main screen's four buttons reach their settings screens, depending
 * on the storage and overlay permissions. Permissions are set through Robolectric shadows. The
 * framework's answers are fed in by hand: permission results through onRequestPermissionsResult,
 * and the overlay settings result through receiveResult. The started intents are read back from
 * the shadow to check which screen, action and request code came next. Buttons are found by their
 * label text.
 */
package com.km.cubephotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The main screen's four entries, with and without the permissions they need. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void eachEntryOpensItsScreenWhenPermissionsAreHeld() {
        grantStorage();
        // Overlay permission is held too, so the Always On entries do not stop at the overlay
        // settings.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] entries = {"Cube Live Wallpaper", "Sphere Live Wallpaper", "Always On Cube", "Always On Sphere"};
        Class<?>[] screens = {WallpaperSettingActivity.class, SphereWallpaperSettingActivity.class,
                AlwaysOnCubeSettingActivity.class, AlwaysOnSphereSettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            entry(main, entries[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            // Each click must start the matching screen, in the same order as the labels.
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Every view and resource the screen looks up is found while it starts.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            assertNotNull(screen.findViewById(R.id.toolbar));
        }
    }

    @Test
    public void refusedStorageShowsTheSettingsSnackbarAndGrantedOpensTheScreen() {
        // Nothing is granted here, so the first tap requests storage under code 202 instead of
        // opening the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        entry(main, "Cube Live Wallpaper").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(202, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);

        // After a denial, the screen must offer an action labelled goToPermissionSetting that
        // opens the app's details page in system settings.
        main.onRequestPermissionsResult(202, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The prompt appears only after the main looper has run its queued work.
        ShadowLooper.idleMainLooper();
        TextView action = findText(main.getWindow().getDecorView(), main.getString(R.string.goToPermissionSetting));
        assertNotNull(action);
        action.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Granting storage and then reporting success for the same request code opens the cube
        // wallpaper screen directly.
        grantStorage();
        main.onRequestPermissionsResult(202, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(WallpaperSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alwaysOnCubeAsksForOverlayFirstAndGoesOnWhenGranted() {
        grantStorage();
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        entry(main, "Always On Cube").performClick();
        // Without overlay permission, the tap opens the system overlay settings for a result under
        // code 204.
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(204, overlay.requestCode);

        // The overlay settings screen sets no result; the permission itself is what counts.
        ShadowSettings.setCanDrawOverlays(true);
        // Once the overlay permission is held, even a cancelled answer leads to the Always On Cube
        // screen under code 203.
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlwaysOnCubeSettingActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(203, opened.requestCode);
    }

    private static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Read permission is granted along with write.
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static Button entry(Activity main, String label) {
        return (Button) findText(main.getWindow().getDecorView(), label);
    }

    private static TextView findText(View view, String text) {
        // Searches depth-first. The first view in tree order whose text matches, ignoring case,
        // wins; null is returned when none does.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
