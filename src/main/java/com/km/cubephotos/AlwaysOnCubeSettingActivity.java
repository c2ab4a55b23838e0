/*
 * Lets the user fill six photo slots and choose a cube size, then start or stop CubeService.
 * Tapping a slot records its index, checks storage permissions, opens a gallery picker and then a
 * square cropper. The crop result is scaled, saved under the slot's number and shown in that slot.
 * On creation the activity reads saved files back from the alwaysoncube folder on external storage
 * and restores the stored size choice. The start button stores that size and its ratio of screen
 * width before sending a start action to the service; selectedIndex is the shared state that ties
 * the picker, cropper and save steps to one slot.
 */
package com.km.cubephotos;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.cropperlibrary.CropResultHolder;
import com.km.cubephotos.processing.AppConstants;
import com.km.cubephotos.processing.ImageLoader;
import com.km.cubephotos.processing.ImageSaver;
import com.km.cubephotos.processing.Settings;
import com.km.cubephotos.drawoverapps.CubeService;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.gallery.IntentKeys;

import java.io.File;

public class AlwaysOnCubeSettingActivity extends AppCompatActivity {

    /**
     * Copy of the last cropped image, 1024 by 1024 once scaled; only showSelectedBitmap reads it.
     */
    private Bitmap selectedBitmap;
    /**
     * Slot thumbnails; the digit in each name is the slot number that deletePhotoFile and the
     * saved file names use.
     */
    private ImageView photoView0, photoView1, photoView2, photoView3, photoView4, photoView5;
    /**
     * Remove buttons, one per slot; each is made visible when its slot gets a photo and hidden
     * again on removal.
     */
    private ImageView clearPhotoView0, clearPhotoView1, clearPhotoView2, clearPhotoView3, clearPhotoView4, clearPhotoView5;
    private RadioButton radioSizeLarge, radioSizeMedium, radioSizeSmall;
    /**
     * selectedIndex is the slot, 0 to 5, tapped last; it must survive the gallery and crop round
     * trips because the crop result is saved under it. sizeIndex is 0 for large, 1 for medium and
     * 2 for small.
     */
    private int selectedIndex, sizeIndex=0;
    private int screenWidth, screenHeight;
    /**
     * sizeRatio is the cube width as a fraction of screen width (about 0.5, 0.25 or 0.125) and is
     * what controlService stores; sizeWidth is the matching width in pixels.
     */
    private float sizeRatio, sizeWidth;
    private TextView textSizeLarge, textSizeMedium, textSizeSmall;

    /**
     * Puts a loaded thumbnail into slot index and reveals its remove button. A null or recycled
     * bitmap leaves the slot untouched, and an index outside 0 to 5, such as one from a file named
     * 7.png, falls through the switch with no effect.
     */
    private void showPhoto(int index, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        switch (index) {
            case 0:
                photoView0.setImageBitmap(bitmap);
                clearPhotoView0.setVisibility(View.VISIBLE);
                break;
            case 1:
                photoView1.setImageBitmap(bitmap);
                clearPhotoView1.setVisibility(View.VISIBLE);
                break;
            case 2:
                photoView2.setImageBitmap(bitmap);
                clearPhotoView2.setVisibility(View.VISIBLE);
                break;
            case 3:
                photoView3.setImageBitmap(bitmap);
                clearPhotoView3.setVisibility(View.VISIBLE);
                break;
            case 4:
                photoView4.setImageBitmap(bitmap);
                clearPhotoView4.setVisibility(View.VISIBLE);
                break;
            case 5:
                photoView5.setImageBitmap(bitmap);
                clearPhotoView5.setVisibility(View.VISIBLE);
                break;
        }

    }

    // navigating user to app settings
    public static void openAppSettings(Activity activity) {
        // Builds a package URI for this app so the system opens its details page, where storage
        // access can be granted by hand; NEW_TASK makes the settings screen start as a separate
        // task.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * Returns true when any running service reported by ActivityManager has the same fully
     * qualified class name as serviceClass. The start button and setStartStopText use it to decide
     * whether the cube is on.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the action for requestCode once both read and write storage are granted; 101 is the
     * only code handled, and it opens the gallery. If the system says a rationale is due, a
     * snackbar that stays until acted on asks again through its action; otherwise the request goes
     * straight to the system. The answer arrives in onRequestPermissionsResult with the same code.
     */
    private void requestStoragePermission(final int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case 101:
                    openGallery();
                    break;
            }

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(findViewById(R.id.activity_alwaysoncube_setting), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(AlwaysOnCubeSettingActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            requestCode);
                }
            }).show();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        }
    }

    /**
     * Removes the stored image for one slot, using the same folder and index.png naming that
     * loadSavedPhotos parses. A missing file is simply skipped.
     */
    private void deletePhotoFile(int index) {
        String baseDir = Environment.getExternalStorageDirectory() + "/alwaysoncube/";
        String fileName = baseDir + index + ".png";

        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Marks the size choice saved in Settings and recomputes sizeRatio from it, so a start without
     * touching the size buttons still stores a ratio that matches the shown choice. The width is
     * divided with integer division before the float division: for width 1080, 540 / 1080 gives
     * 0.5; for width 1081 it gives 540 / 1081, about 0.4995. A stored value other than 0, 1 or 2
     * leaves every button unchecked and sizeRatio unchanged.
     */
    private void restoreSizeSelection() {
        // Clears all three buttons first so only the restored choice ends up checked.
        resetSizeButtons();
        sizeIndex = Settings.getSelectedSize(this);
        switch (sizeIndex) {
            case 0:
                radioSizeLarge.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                textSizeLarge.setTextColor(getResources().getColor(R.color.colorAccent));
                sizeRatio = (float) (screenWidth / 2) / screenWidth;
                break;
            case 1:
                radioSizeMedium.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                textSizeMedium.setTextColor(getResources().getColor(R.color.colorAccent));
                sizeRatio = (float) (screenWidth / 4) / screenWidth;
                break;
            case 2:
                radioSizeSmall.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                textSizeSmall.setTextColor(getResources().getColor(R.color.colorAccent));
                sizeRatio = (float) (screenWidth / 8) / screenWidth;
                break;
        }
    }

    /**
     * Looks up every view the other methods touch; it must run after setContentView and before any
     * method that reads these fields.
     */
    private void bindViews() {
        photoView0 = (ImageView) findViewById(R.id.imgViewPhoto0);
        photoView1 = (ImageView) findViewById(R.id.imgViewPhoto1);
        photoView2 = (ImageView) findViewById(R.id.imgViewPhoto2);
        photoView3 = (ImageView) findViewById(R.id.imgViewPhoto3);
        photoView4 = (ImageView) findViewById(R.id.imgViewPhoto4);
        photoView5 = (ImageView) findViewById(R.id.imgViewPhoto5);

        clearPhotoView0 = (ImageView) findViewById(R.id.imgViewClearPhoto0);
        clearPhotoView1 = (ImageView) findViewById(R.id.imgViewClearPhoto1);
        clearPhotoView2 = (ImageView) findViewById(R.id.imgViewClearPhoto2);
        clearPhotoView3 = (ImageView) findViewById(R.id.imgViewClearPhoto3);
        clearPhotoView4 = (ImageView) findViewById(R.id.imgViewClearPhoto4);
        clearPhotoView5 = (ImageView) findViewById(R.id.imgViewClearPhoto5);

        radioSizeLarge = (RadioButton) findViewById(R.id.radio_buttonSizeLarge);
        radioSizeMedium = (RadioButton) findViewById(R.id.radio_buttonSizeMedium);
        radioSizeSmall = (RadioButton) findViewById(R.id.radio_buttonSizeSmall);
        textSizeLarge = (TextView) findViewById(R.id.txtViewSizeLarge);
        textSizeMedium = (TextView) findViewById(R.id.txtViewSizeMedium);
        textSizeSmall = (TextView) findViewById(R.id.txtViewSizeSmall);
    }

    /**
     * Starts the picker under request code 101 with Flickr and the top background off and the
     * local gallery on; onActivityResult expects the chosen file path back in the path extra.
     */
    private void openGallery() {
        Intent intent = new Intent().setClass(this, GalleryTabActivity.class);
        intent.putExtra(IntentKeys.titleExtra, getString(R.string.select_a_photo));
        intent.putExtra(IntentKeys.flickrEnableExtra, false);
        intent.putExtra(IntentKeys.topBackgroundEnableExtra, false);
        intent.putExtra(IntentKeys.galleryEnableExtra, true);
        startActivityForResult(intent, 101);
    }

    /**
     * Shows the freshly cropped image in the slot given by selectedIndex, the same way showPhoto
     * does for images read from disk.
     */
    private void showSelectedBitmap() {
        if (selectedBitmap == null || selectedBitmap.isRecycled()) {
            return;
        }
        switch (selectedIndex) {
            case 0:
                photoView0.setImageBitmap(selectedBitmap);
                clearPhotoView0.setVisibility(View.VISIBLE);
                break;
            case 1:
                photoView1.setImageBitmap(selectedBitmap);
                clearPhotoView1.setVisibility(View.VISIBLE);
                break;
            case 2:
                photoView2.setImageBitmap(selectedBitmap);
                clearPhotoView2.setVisibility(View.VISIBLE);
                break;
            case 3:
                photoView3.setImageBitmap(selectedBitmap);
                clearPhotoView3.setVisibility(View.VISIBLE);
                break;
            case 4:
                photoView4.setImageBitmap(selectedBitmap);
                clearPhotoView4.setVisibility(View.VISIBLE);
                break;
            case 5:
                photoView5.setImageBitmap(selectedBitmap);
                clearPhotoView5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns all three size buttons and labels to the unchecked look; callers then mark the
     * chosen one.
     */
    private void resetSizeButtons() {
        radioSizeLarge.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        radioSizeMedium.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        radioSizeSmall.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        textSizeLarge.setTextColor(getResources().getColor(R.color.unselected_text_color));
        textSizeMedium.setTextColor(getResources().getColor(R.color.unselected_text_color));
        textSizeSmall.setTextColor(getResources().getColor(R.color.unselected_text_color));
    }

    /**
     * Checks only the write permission; onRequestPermissionsResult uses it to choose between
     * opening the gallery and pointing the user to app settings.
     */
    private boolean hasWritePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Rebuilds the slot thumbnails from the alwaysoncube folder, creating the folder if it is
     * absent. Each matching file is requested at 100 by 100 through ImageLoader and placed by the
     * slot number in its name, so a slot with no file keeps its layout default. listFiles can
     * return null when the folder cannot be read, which the null check covers.
     */
    private void loadSavedPhotos() {
        String baseDir = Environment.getExternalStorageDirectory() + "/alwaysoncube";
        File basePathDir = new File(baseDir);
        if (!basePathDir.exists()) {
            basePathDir.mkdirs();
        }

        File[] files = basePathDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                String filePath = file.getAbsolutePath();
                String name = file.getName();
                // Each saved file is named after its slot, as in "3.png", and the slot is the part
                // before the last dot. ".nomedia" and any other name that is not a slot number are
                // skipped.
                if (!name.matches("\\d{1,9}\\.[^.]*")) {
                    continue;
                }
                String index = name.substring(0, name.lastIndexOf("."));
                // Cannot overflow: the pattern allows at most nine digits, and 999999999 is below
                // the int limit of 2147483647.
                int imageIndex = Integer.parseInt(index);

                Log.e("CubeWallpaperService", filePath);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                int actualImageWidth = options.outWidth;
                int actualImageHeight = options.outHeight;

                // A null result here is ignored by showPhoto.
                Bitmap bmp = ImageLoader.loadScaledBitmap(this, 100, 100, false, null, filePath);
                showPhoto(imageIndex, bmp);
            }
        }
    }

    /**
     * Reports whether the folder holds any file other than .nomedia; unlike loadSavedPhotos it
     * does not check the name, so a file such as notes.txt also counts. It also creates the folder
     * when absent.
     */
    private boolean hasSavedPhotos() {
        String baseDir = Environment.getExternalStorageDirectory() + "/alwaysoncube";

        File basePathDir = new File(baseDir);
        if (!basePathDir.exists()) {
            basePathDir.mkdirs();
        }

        File[] files = basePathDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().equals(".nomedia")) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * With no saved photo this only shows a hint. If the service is running, it sends a stop and
     * relabels the button Start while the screen stays open; otherwise it sends a start, relabels
     * the button Stop, returns RESULT_OK with the launching intent and closes.
     */
    public void OnClickStart(View view) {
        if (hasSavedPhotos()) {
            if (isServiceRunning(CubeService.class)) {
                Button button = (Button) view;
                button.setText(getString(R.string.start));
                controlService(false);
            } else {
                Button button = (Button) view;
                button.setText(getString(R.string.stop));
                controlService(true);
                setResult(RESULT_OK, getIntent());
                finish();
            }

        } else {
            Toast.makeText(getBaseContext(), getString(R.string.label_select_image), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both paths send an intent to CubeService through startService and differ only in the action.
     * Starting first writes sizeIndex and sizeRatio to Settings, so the stored values match the
     * on-screen choice at the moment of starting.
     */
    public void controlService(boolean start) {
        if (start) {

            Settings.setSelectedSize(this, sizeIndex);
            Settings.setSelectedSizeRatio(this, sizeRatio);

            Intent startIntent = new Intent(this, CubeService.class);
            startIntent.setAction(AppConstants.startForegroundAction);
            startService(startIntent);
        } else {
            Intent stopIntent = new Intent(this, CubeService.class);
            stopIntent.setAction(AppConstants.stopForegroundAction);
            startService(stopIntent);
        }
    }

    /**
     * Handles two steps of one flow. Code 101 brings the picked file path from the gallery and
     * forwards it as a file URI to the cropper with a 1:1 ratio under code 102. Code 102 reads the
     * crop from the static CropResultHolder field, copies it into a mutable bitmap, scales it,
     * saves it as selectedIndex.png, shows it and may show an ad. Any result other than OK only
     * sets RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (resultCode == RESULT_OK && data != null) {
                        String imagePath = data.getStringExtra("path");
                        Uri imageUri = Uri.fromFile(new File(imagePath));
                        Intent cropIntent = new Intent(AlwaysOnCubeSettingActivity.this, CropperLibMainActivity.class);

                        cropIntent.putExtra("icon for back button", R.drawable.ic_arrow_back_black_24dp);
                        cropIntent.putExtra("icon for done button", R.drawable.ic_done_black_24dp);
                        cropIntent.putExtra("extra_cropper_ratio", "1:1");
                        cropIntent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
                        cropIntent.putExtra("title name", getString(R.string.title_crop_image));
                        cropIntent.setData(imageUri);
                        startActivityForResult(cropIntent, 102);
                        // Returning skips the no-image toast below; the flow resumes when the
                        // cropper reports back under code 102.
                        return;
                    }
                    // Reached when the gallery returned OK but no data intent.
                    Toast.makeText(this, R.string.no_image_found, Toast.LENGTH_LONG).show();

                    break;

                // Crop Image
                case 102:
                    if (CropResultHolder.croppedBitmap != null) {
                        Bitmap bitmap = CropResultHolder.croppedBitmap;
                        // Copying keeps this activity's bitmap apart from the holder's shared
                        // static field.
                        selectedBitmap = bitmap.copy(bitmap.getConfig(), true);
                        // The cropper was asked for 1:1, so for a square crop the scale keeps
                        // proportions; a 600 by 600 crop becomes 1024 by 1024.
                        selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, 1024, 1024, true);

                        // The name is the slot number plus .png, the form that loadSavedPhotos and
                        // deletePhotoFile rely on.
                        ImageSaver.saveBitmap(selectedBitmap, selectedIndex + ".png", false, false);
                        showSelectedBitmap();
                        if (AdManager.isAdReady(getApplication())) {
                            AdManager.showAd();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.title_result), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Offers an ad when one is ready, then leaves through the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Maps the tapped thumbnail to its slot and stores it in selectedIndex before the permission
     * check, since the gallery and crop results arrive later and use this value.
     */
    public void onClickPhotoSelect(View view) {
        switch (view.getId()) {
            case R.id.imgViewPhoto0:
                selectedIndex = 0;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto1:
                selectedIndex = 1;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto2:
                selectedIndex = 2;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto3:
                selectedIndex = 3;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto4:
                selectedIndex = 4;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto5:
                selectedIndex = 5;
                requestStoragePermission(101);
                break;
        }
    }

    /**
     * Resets the slot to the add icon, hides its remove button and deletes its file, so the slot
     * is also empty when loadSavedPhotos runs on the next launch.
     */
    public void onClickRemovePhoto(View view) {
        switch (view.getId()) {
            case R.id.imgViewClearPhoto0:
                photoView0.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView0.setVisibility(View.GONE);
                deletePhotoFile(0);
                break;
            case R.id.imgViewClearPhoto1:
                photoView1.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView1.setVisibility(View.GONE);
                deletePhotoFile(1);
                break;
            case R.id.imgViewClearPhoto2:
                photoView2.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView2.setVisibility(View.GONE);
                deletePhotoFile(2);
                break;
            case R.id.imgViewClearPhoto3:
                photoView3.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView3.setVisibility(View.GONE);
                deletePhotoFile(3);
                break;
            case R.id.imgViewClearPhoto4:
                photoView4.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView4.setVisibility(View.GONE);
                deletePhotoFile(4);
                break;
            case R.id.imgViewClearPhoto5:
                photoView5.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoView5.setVisibility(View.GONE);
                deletePhotoFile(5);
                break;
        }
    }

    /**
     * Handles taps on either the radio button or its label for each size. sizeWidth is an integer
     * division of screenWidth stored as a float, then divided by screenWidth: with width 1080 this
     * gives 540, 270 and 135 pixels, or ratios 0.5, 0.25 and 0.125. The choice stays only in
     * fields until controlService writes it on start.
     */
    public void onClickedRadioButtonSize(View view) {
        switch (view.getId()) {
            case R.id.txtViewSizeLarge:
            case R.id.radio_buttonSizeLarge:
                resetSizeButtons();
                sizeIndex = 0;
                radioSizeLarge.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                textSizeLarge.setTextColor(getResources().getColor(R.color.colorAccent));
                sizeWidth = screenWidth / 2;
                sizeRatio = sizeWidth / (float) screenWidth;
                break;
            case R.id.txtViewSizeMedium:
            case R.id.radio_buttonSizeMedium:
                resetSizeButtons();
                sizeIndex = 1;
                radioSizeMedium.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                textSizeMedium.setTextColor(getResources().getColor(R.color.colorAccent));
                sizeWidth = screenWidth / 4;
                sizeRatio = sizeWidth / (float) screenWidth;
                break;
            case R.id.txtViewSizeSmall:
            case R.id.radio_buttonSizeSmall:
                resetSizeButtons();
                sizeIndex = 2;
                radioSizeSmall.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                textSizeSmall.setTextColor(getResources().getColor(R.color.colorAccent));
                sizeWidth = screenWidth / 8;
                sizeRatio = sizeWidth / (float) screenWidth;
                break;
        }
    }

    /**
     * Order matters: screen metrics are read before restoreSizeSelection divides by screenWidth,
     * which would give NaN while it is still 0, and bindViews runs before any method that touches
     * the views. The start button label is then set from the live service state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_always_on_cube_setting);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        // The title is wrapped in a font tag so Html.fromHtml renders it in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"
                + getString(R.string.Always_on_cube) + "</font>"));

        bindViews();
        restoreSizeSelection();
        setStartStopText(findViewById(R.id.btnStartCube));
        loadSavedPhotos();

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key, ad included.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only code 101 is handled. With write access the gallery opens; otherwise a snackbar that
     * stays until acted on offers a shortcut to this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (hasWritePermission()) {
                    openGallery();
                } else {
                    Snackbar.make(findViewById(R.id.activity_alwaysoncube_setting), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(AlwaysOnCubeSettingActivity.this);
                                }
                            }).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Labels the given button Stop when CubeService is running and Start otherwise; it casts view
     * to Button, so it must be passed one.
     */
    public void setStartStopText(View view) {
        if (isServiceRunning(CubeService.class)) {
            Button button = (Button) view;
            button.setText(getString(R.string.stop));
        } else {
            Button button = (Button) view;
            button.setText(getString(R.string.start));
        }
    }
}
