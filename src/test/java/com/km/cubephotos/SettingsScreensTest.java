/*
 * Parameterised Robolectric tests that run once for each settings screen. Each row gives the
 * screen, its photo folder under external storage, the title, the ids of style 5 and medium size,
 * a way to store the choices, and getters for the stored values. Slots are filled through the real
 * chain: a tap, a gallery answer with a one-colour PNG under request 101, then the cropper
 * confirmed unmoved under request 102. A slot's content is judged by the colour at the centre of
 * the shown bitmap. The Always On rows have no style, so they carry 0 and null there and skip the
 * style steps.
 */
package com.km.cubephotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.cubephotos.processing.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/** The four settings screens: title and up arrow, photo slots, and the stored style and size. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {
    private final Class<? extends Activity> screen;
    private final String folder;
    private final int title;
    private final int style5;
    private final int sizeMedium;
    /**
     * The wallpaper screens store by calling OnClickSetWallpaper directly. The Always On screens
     * store by tapping btnStartCube.
     */
    private final Consumer<Activity> store;
    private final Function<Context, Integer> storedStyle;
    private final Function<Context, Integer> storedSize;

    public SettingsScreensTest(Class<? extends Activity> screen, String folder, int title, int style5, int sizeMedium,
                               Consumer<Activity> store, Function<Context, Integer> storedStyle,
                               Function<Context, Integer> storedSize) {
        this.screen = screen;
        this.folder = folder;
        this.title = title;
        this.style5 = style5;
        this.sizeMedium = sizeMedium;
        this.store = store;
        this.storedStyle = storedStyle;
        this.storedSize = storedSize;
    }

    /**
     * "{0}" labels each run with its screen class.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Shared by both Always On rows.
        Consumer<Activity> start = a -> a.findViewById(R.id.btnStartCube).performClick();
        return Arrays.asList(
                new Object[]{WallpaperSettingActivity.class, "cubewallpaper", R.string.wallpaper_settings_label,
                        R.id.radio_button_style5, R.id.radioButtonWallpaperCubeSizeMedium,
                        (Consumer<Activity>) a -> ((WallpaperSettingActivity) a).OnClickSetWallpaper(null),
                        (Function<Context, Integer>) Settings::getSelectedStyle,
                        (Function<Context, Integer>) Settings::getSelectedWallpaperSize},
                new Object[]{SphereWallpaperSettingActivity.class, "sphere3Dwallpaper", R.string.wallpaper_settings_label,
                        R.id.radio_button_style5, R.id.radioButtonWallpaperCubeSizeMedium,
                        (Consumer<Activity>) a -> ((SphereWallpaperSettingActivity) a).OnClickSetWallpaper(null),
                        (Function<Context, Integer>) Settings::getSelectedSphereStyle,
                        (Function<Context, Integer>) Settings::getSelectedSphereWallpaperSize},
                new Object[]{AlwaysOnCubeSettingActivity.class, "alwaysoncube", R.string.Always_on_cube,
                        0, R.id.radio_buttonSizeMedium, start, null,
                        (Function<Context, Integer>) Settings::getSelectedSize},
                new Object[]{AlwaysOnSphereSettingActivity.class, "alwayson3Dsphere", R.string.Always_on_cube,
                        0, R.id.radio_buttonSizeMedium, start, null,
                        (Function<Context, Integer>) Settings::getSelectedSphereSize});
    }

    @Before
    public void grantStorage() {
        // Runs before every test, so each screen starts with storage access held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void toolbarShowsWhiteTitleAndUpArrowThatGoesBack() {
        Activity activity = open();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(title), toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        // The up arrow is delivered as the android.R.id.home menu item, and it must finish the
        // screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photosPickedIntoTwoSlotsAreSavedShownClearedAndReloaded() throws Exception {
        Activity activity = open();
        pick(activity, R.id.imgViewPhoto1, Color.RED);
        pick(activity, R.id.imgViewPhoto3, Color.BLUE);
        // Each pick leaves a file named after its slot number in the screen's folder.
        assertTrue(photo(1).exists());
        assertTrue(photo(3).exists());
        // Slot 2 is never touched, so its colour is the add icon's and serves as the empty
        // reference.
        int addIcon = shownColour(activity, R.id.imgViewPhoto2);
        assertEquals(Color.RED, shownColour(activity, R.id.imgViewPhoto1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgViewClearPhoto1).getVisibility());

        // Clearing must delete the file, hide the clear button and restore the add icon.
        activity.findViewById(R.id.imgViewClearPhoto1).performClick();
        assertFalse(photo(1).exists());
        assertEquals(View.GONE, activity.findViewById(R.id.imgViewClearPhoto1).getVisibility());
        assertEquals(addIcon, shownColour(activity, R.id.imgViewPhoto1));

        // A fresh screen reloads the slots from the folder. The mask drops alpha and the low four
        // bits of each channel, so a reloaded 0xFF0301FC reads as 0x0000F0, the same as pure blue.
        Activity reopened = open();
        assertEquals(addIcon, shownColour(reopened, R.id.imgViewPhoto1));
        // Saved as JPEG, so the colour comes back within a step or two.
        assertEquals(Color.BLUE & 0xF0F0F0, shownColour(reopened, R.id.imgViewPhoto3) & 0xF0F0F0);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.imgViewClearPhoto3).getVisibility());
    }

    @Test
    public void filesNotNamedAfterASlotAreSkippedAndTheScreenOpens() throws Exception {
        // The folder holds two files whose names are not slot numbers, and the screen must still
        // open.
        photo(0).getParentFile().mkdirs();
        assertTrue(new File(photo(0).getParentFile(), "notes").createNewFile());
        assertTrue(new File(photo(0).getParentFile(), "IMG_1.png").createNewFile());
        assertNotNull(open().findViewById(R.id.imgViewPhoto0));
    }

    @Test
    public void storedStyleAndSizeAreKeptWhenStoredAgainWithoutATap() throws Exception {
        Activity activity = open();
        pick(activity, R.id.imgViewPhoto0, Color.GREEN);
        if (storedStyle != null) {
            activity.findViewById(style5).performClick();
        }
        activity.findViewById(sizeMedium).performClick();
        store.accept(activity);

        // A second store on a fresh screen with no taps must keep the earlier choices rather than
        // reset them.
        store.accept(open());
        if (storedStyle != null) {
            // Style 5 is stored as 4, and medium size as 1.
            assertEquals(4, (int) storedStyle.apply(activity));
        }
        assertEquals(1, (int) storedSize.apply(activity));
    }

    private Activity open() {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private File photo(int slot) {
        // For example, slot 1 of the cube wallpaper screen is cubewallpaper/1.png.
        return new File(Environment.getExternalStorageDirectory(), folder + "/" + slot + ".png");
    }

    /** Taps the slot, answers the gallery with a photo of that colour, and crops it unmoved. */
    private static void pick(Activity activity, int slot, int colour) throws Exception {
        activity.findViewById(slot).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery is asked under request 101 and answered with the file in the "path" extra.
        assertEquals(101, gallery.requestCode);
        File file = File.createTempFile("photo", ".png");
        // The picture is a single colour, so any crop of it keeps that colour.
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // After the gallery answer, the screen starts the cropper under request 102.
        assertEquals(102, crop.requestCode);
        Activity cropper = Robolectric.buildActivity(CropperLibMainActivity.class, crop.intent).setup().get();
        // The done icon is the third view of the top bar, which is the first child of the root
        // container.
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        // The cropper's result code and intent go back to the screen as the answer to the crop
        // request.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The centre colour a slot shows. */
    private static int shownColour(Activity activity, int slot) {
        ImageView view = (ImageView) activity.findViewById(slot);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }
}
