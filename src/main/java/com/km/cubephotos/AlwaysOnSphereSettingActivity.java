/*
 * Runs the settings screen for the always-on sphere, where the user fills up to eight photo slots,
 * picks one of three sizes and starts or stops SphereService. A slot is filled in steps: the tap
 * records the slot, the storage permissions are checked, the gallery opens (request 101), then a
 * square cropper opens (request 102), and the crop is saved as "<slot>.png" and shown. At
 * creation, photos already in the alwayson3Dsphere directory on external storage are read back
 * into their slots. The size choice lives in sizeMode and sphereSizeRatio and is written to
 * Settings only when the service is started. The Start/Stop label follows whether SphereService
 * appears among the running services.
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
import android.support.v7.app.ActionBar;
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
import com.km.cubephotos.drawoverapps.SphereService;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.gallery.IntentKeys;

import java.io.File;

/**
 * When the service is started it returns RESULT_OK with its own launching intent and closes; a
 * non-OK child result sets RESULT_CANCELED.
 */
public class AlwaysOnSphereSettingActivity extends AppCompatActivity {

    /**
     * Display size in pixels, read once in onCreate; screenWidth is the divisor of every size
     * ratio.
     */
    private int screenWidth, screenHeight;
    /**
     * Mutable copy of the last cropped image; it is both the saved file's content and the slot
     * thumbnail.
     */
    private Bitmap selectedBitmap;
    /**
     * Slot 0–7 chosen by the last tap; it is read again only when the crop result (102) arrives,
     * so it must still hold the slot after the gallery and cropper round trip.
     */
    private int selectedPhotoIndex;
    /**
     * Slot N's thumbnail view; clearPhotoButtonN is made visible when slot N shows a photo and
     * hidden again on removal.
     */
    private ImageView photoView0, photoView1, photoView2, photoView3;
    private ImageView photoView4, photoView5, photoView6, photoView7;
    private ImageView clearPhotoButton0, clearPhotoButton1, clearPhotoButton2, clearPhotoButton3;
    private ImageView clearPhotoButton4, clearPhotoButton5,clearPhotoButton6,clearPhotoButton7;
    /**
     * The selected size is drawn by swapping the radio drawable and the label colour, not by a
     * checked state, so resetSizeButtons must clear all three before one is marked.
     */
    private RadioButton sizeLargeRadio, sizeMediumRadio, sizeSmallRadio;
    private TextView sizeLargeText, sizeMediumText, sizeSmallText;
    /**
     * 0 is large, 1 is medium, 2 is small. restoreSizeSelection sets it from the stored choice, so
     * starting without touching the size options stores that choice with its restored ratio.
     */
    private int sizeMode = 2;
    /**
     * sphereSizeRatio is the sphere size as a fraction of screen width; sphereSizePixels is set
     * only by a size tap.
     */
    private float sphereSizeRatio, sphereSizePixels;
    private boolean enabled = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_always_on_sphere_setting);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        // The title is passed as an HTML font tag so it shows in white.
        actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.Always_on_cube) + "</font>"));
        bindViews();

        restoreSizeSelection();
        // The Start/Stop button is looked up here, and its label is set from whether the service
        // is already running.
        setStartStopText(findViewById(R.id.btnStartCube));
        loadSavedPhotos();
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }


    /**
     * Marks the stored size choice in the UI and reloads its ratio. sizeMode is set from it too,
     * so Start without a tap stores what shows.
     */
    private void restoreSizeSelection() {
        resetSizeButtons();
        sizeMode = Settings.getSelectedSphereSize(this);
        // A stored value other than 0, 1 or 2 leaves all three options unmarked and keeps
        // sphereSizeRatio at its earlier value (0 on a fresh screen).
        switch (sizeMode) {
            case 0:
                sizeLargeRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeLargeText.setTextColor(getResources().getColor(R.color.colorAccent));
                // Large is recomputed rather than read: for width 1080 it gives 540 / 1080 = 0.5,
                // and for width 1081 it gives 540 / 1081 ≈ 0.4995.
                sphereSizeRatio = (float) (screenWidth / 2) / screenWidth;
                break;

            case 1:
                sizeMediumRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeMediumText.setTextColor(getResources().getColor(R.color.colorAccent));
                // Medium and small reuse the ratio last stored by setServiceRunning.
                sphereSizeRatio = Settings.getSelectedSphereSizeRatio(this);
                break;

            case 2:
                sizeSmallRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeSmallText.setTextColor(getResources().getColor(R.color.colorAccent));
                sphereSizeRatio = Settings.getSelectedSphereSizeRatio(this);

                break;
        }
    }

    /**
     * Caches every slot, clear-button and size view; any method that uses these fields needs this
     * to have run first.
     */
    private void bindViews() {
        photoView0 = (ImageView) findViewById(R.id.imgViewPhoto0);
        photoView1 = (ImageView) findViewById(R.id.imgViewPhoto1);
        photoView2 = (ImageView) findViewById(R.id.imgViewPhoto2);
        photoView3 = (ImageView) findViewById(R.id.imgViewPhoto3);
        photoView4 = (ImageView) findViewById(R.id.imgViewPhoto4);
        photoView5 = (ImageView) findViewById(R.id.imgViewPhoto5);
        photoView6 = (ImageView) findViewById(R.id.imgViewPhoto6);
        photoView7 = (ImageView) findViewById(R.id.imgViewPhoto7);

        clearPhotoButton0 = (ImageView) findViewById(R.id.imgViewClearPhoto0);
        clearPhotoButton1 = (ImageView) findViewById(R.id.imgViewClearPhoto1);
        clearPhotoButton2 = (ImageView) findViewById(R.id.imgViewClearPhoto2);
        clearPhotoButton3 = (ImageView) findViewById(R.id.imgViewClearPhoto3);
        clearPhotoButton4 = (ImageView) findViewById(R.id.imgViewClearPhoto4);
        clearPhotoButton5 = (ImageView) findViewById(R.id.imgViewClearPhoto5);
        clearPhotoButton6 = (ImageView) findViewById(R.id.imgViewClearPhoto6);
        clearPhotoButton7 = (ImageView) findViewById(R.id.imgViewClearPhoto7);


        sizeLargeRadio = (RadioButton) findViewById(R.id.radio_buttonSizeLarge);
        sizeMediumRadio = (RadioButton) findViewById(R.id.radio_buttonSizeMedium);
        sizeSmallRadio = (RadioButton) findViewById(R.id.radio_buttonSizeSmall);

        sizeLargeText = (TextView) findViewById(R.id.txtViewSizeLarge);
        sizeMediumText = (TextView) findViewById(R.id.txtViewSizeMedium);
        sizeSmallText = (TextView) findViewById(R.id.txtViewSizeSmall);
    }

    public void onClickPhotoSelect(View v) {
        // Ids other than the eight slot views change nothing; a slot tap only opens the gallery
        // once read and write storage access are both granted.
        switch (v.getId()) {
            case R.id.imgViewPhoto0:
                selectedPhotoIndex = 0;
                requestStoragePermission(101);
                break;

            case R.id.imgViewPhoto1:
                selectedPhotoIndex = 1;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto2:
                selectedPhotoIndex = 2;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto3:
                selectedPhotoIndex = 3;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto4:
                selectedPhotoIndex = 4;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto5:
                selectedPhotoIndex = 5;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto6:
                selectedPhotoIndex = 6;
                requestStoragePermission(101);
                break;
            case R.id.imgViewPhoto7:
                selectedPhotoIndex = 7;
                requestStoragePermission(101);
                break;
        }
    }

    /**
     * Creates the directory if it is missing, then fills a slot for each matching file; listFiles
     * can return null, and that case, like an empty directory, leaves every slot showing its add
     * icon.
     */
    private void loadSavedPhotos() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/alwayson3Dsphere");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                String path = file.getAbsolutePath();
                String name = file.getName();
                // Only "<digits>.<ext>" names are slot photos; .nomedia and any other file are
                // skipped.
                if (name.matches("\\d{1,9}\\.[^.]*")) {
                    String baseName = name.substring(0, name.lastIndexOf("."));
                    // At most nine digits always fit in an int: "3.png" gives slot 3, while
                    // "12.png" gives 12, which showPhoto ignores.
                    int photoIndex = Integer.parseInt(baseName);
                    Log.e("SphereWallpaperService", path);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;

                    // The thumbnail is loaded from the file path, and showPhoto only places it if
                    // it is non-null and not recycled.
                    Bitmap bitmap = ImageLoader.loadScaledBitmap(AlwaysOnSphereSettingActivity.this, 100, 100, false, null, path);
                    showPhoto(photoIndex, bitmap);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (resultCode == RESULT_OK && data != null) {

                        // The gallery returns a file path in the "path" extra; it is turned into a
                        // file Uri and handed to the cropper as its data.
                        String pathFile = data.getStringExtra("path");
                        Uri imageUri = Uri.fromFile(new File(pathFile));
                        Intent intent = new Intent(this, CropperLibMainActivity.class);
                        intent.putExtra("extra_cropper_rect", false);
                        intent.putExtra("icon for back button", R.drawable.ic_arrow_back_black_24dp);
                        intent.putExtra("icon for done button", R.drawable.ic_done_black_24dp);
                        // A 1:1 ratio keeps every slot photo square.
                        intent.putExtra("extra_cropper_ratio", "1:1");
                        intent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
                        intent.putExtra("title name", getString(R.string.title_crop_image));
                        intent.setData(imageUri);
                        startActivityForResult(intent, 102);

                    } else {
                        Toast.makeText(this, R.string.no_image_found, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 102:
                    // The cropped image comes from a static holder in the cropper library, not
                    // from the result intent.
                    if (CropResultHolder.croppedBitmap != null) {
                        // The copy is made mutable and in the holder's own config, so later
                        // changes to the holder do not affect the slot.
                        selectedBitmap = CropResultHolder.croppedBitmap.copy(CropResultHolder.croppedBitmap.getConfig(), true);

                        // The name "<slot>.png" matches the pattern loadSavedPhotos reads back and
                        // the name deleteSavedPhoto removes, so slot 5 always maps to 5.png.
                        ImageSaver.saveBitmap(selectedBitmap, selectedPhotoIndex + ".png", false, true);
                        showSelectedPhoto();


                        if (AdManager.isAdReady(getApplication())) {
                            AdManager.showAd();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.title_result), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } else {
            // A cancelled or failed result from either the gallery or the cropper ends here.
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onBackPressed() {
        // The ad, if ready, is shown before the screen closes.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Toggles the service: if it is running it is stopped and the screen stays open; otherwise the
     * current size is stored, the service is started and the screen finishes.
     */
    public void OnClickStart(View view) {


        // hasSavedPhotos treats any file except .nomedia as a photo, which is a looser test than
        // the name pattern loadSavedPhotos uses.
        if (hasSavedPhotos()) {
            if (isServiceRunning(SphereService.class)) {
                ((Button) view).setText(getString(R.string.start));
                setServiceRunning(false);
            } else {
                ((Button) view).setText(getString(R.string.stop));
                // setServiceRunning(true) also persists sizeMode and sphereSizeRatio before
                // sending the start action.
                setServiceRunning(true);
                // The screen closes as soon as the start request is sent.
                setResult(RESULT_OK, getIntent());
                finish();

            }
        } else {
            Toast.makeText(getBaseContext(), "Please select any image.....", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets the tapped slot to its add icon, hides its clear button and deletes "<slot>.png"; the
     * other slots are untouched.
     */
    public void onClickRemovePhoto(View v) {
        switch (v.getId()) {
            case R.id.imgViewClearPhoto0:
                photoView0.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoButton0.setVisibility(View.GONE);
                deleteSavedPhoto(0);
                break;

            case R.id.imgViewClearPhoto1:
                photoView1.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoButton1.setVisibility(View.GONE);
                deleteSavedPhoto(1);
                break;
            case R.id.imgViewClearPhoto2:
                photoView2.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoButton2.setVisibility(View.GONE);
                deleteSavedPhoto(2);
                break;
            case R.id.imgViewClearPhoto3:
                photoView3.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoButton3.setVisibility(View.GONE);
                deleteSavedPhoto(3);
                break;

            case R.id.imgViewClearPhoto4:
                photoView4.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoButton4.setVisibility(View.GONE);
                deleteSavedPhoto(4);
                break;
            case R.id.imgViewClearPhoto5:
                photoView5.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoButton5.setVisibility(View.GONE);
                deleteSavedPhoto(5);
                break;
            case R.id.imgViewClearPhoto6:
                photoView6.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoButton6.setVisibility(View.GONE);
                deleteSavedPhoto(6);
                break;

            case R.id.imgViewClearPhoto7:
                photoView7.setImageResource(R.drawable.ic_add_circle_black_24dp);
                clearPhotoButton7.setVisibility(View.GONE);
                deleteSavedPhoto(7);
                break;

        }
    }

    /**
     * Each size sets sphereSizePixels by integer division before it becomes a float. For width
     * 1080: large 540 gives 0.5, medium 270 gives 0.25, small 135 gives 0.125. For width 1001,
     * small 125 gives about 0.1249.
     */
    public void onClickedRadioButtonSize(View v) {
        switch (v.getId()) {
            case R.id.txtViewSizeLarge:
            case R.id.radio_buttonSizeLarge:
                resetSizeButtons();
                sizeMode = 0;
                sizeLargeRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeLargeText.setTextColor(getResources().getColor(R.color.colorAccent));
                // The label and its radio share one case, so tapping either selects the same size.
                sphereSizePixels = screenWidth / 2;
                sphereSizeRatio = sphereSizePixels / screenWidth;
                break;

            case R.id.txtViewSizeMedium:
            case R.id.radio_buttonSizeMedium:
                resetSizeButtons();
                sizeMode = 1;
                sizeMediumRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeMediumText.setTextColor(getResources().getColor(R.color.colorAccent));
                sphereSizePixels = screenWidth / 4;
                sphereSizeRatio = sphereSizePixels / screenWidth;
                break;

            case R.id.txtViewSizeSmall:
            case R.id.radio_buttonSizeSmall:
                resetSizeButtons();
                sizeMode = 2;
                sizeSmallRadio.setButtonDrawable(R.drawable.ic_radio_button_checked_48px);
                sizeSmallText.setTextColor(getResources().getColor(R.color.colorAccent));
                sphereSizePixels = screenWidth / 8;
                sphereSizeRatio = sphereSizePixels / screenWidth;
                break;
        }
    }


    /**
     * The view passed in must be a Button, since it is cast before its text is set.
     */
    public void setStartStopText(View view) {
        if (isServiceRunning(SphereService.class)) {
            ((Button) view).setText(getString(R.string.stop));
        } else {
            ((Button) view).setText(getString(R.string.start));
        }
    }

    public void setServiceRunning(boolean run) {
        // Both directions go through startService; SphereService tells start from stop by the
        // intent action.
        if (run) {
            Settings.setSelectedSphereSize(this, sizeMode);
            Settings.setSelectedSphereSizeRatio(this, sphereSizeRatio);
            Intent intent = new Intent(this, SphereService.class);
            intent.setAction(AppConstants.startSphereForegroundAction);
            startService(intent);
        } else {
            Intent stopIntent = new Intent(this, SphereService.class);
            stopIntent.setAction(AppConstants.stopSphereForegroundAction);
            startService(stopIntent);
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // A service counts as running when its class name matches any entry the ActivityManager
        // reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only write permission is checked here, and it covers both the calling process and this app.
     */
    private boolean hasWritePermission() {
        return (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Has three outcomes: with both read and write granted it acts on requestCode at once; if the
     * system suggests a rationale it shows a Snackbar whose action requests both; otherwise it
     * requests both directly.
     */
    private void requestStoragePermission(final int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Only 101 has an action, which opens the gallery; any other code does nothing here.
            switch (requestCode) {
                case 101:
                    openGallery();
                    break;
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // LENGTH_INDEFINITE keeps the message up until its action is tapped or it is replaced.
            Snackbar.make(findViewById(R.id.activity_alwaysoncube_setting), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.done,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(AlwaysOnSphereSettingActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            requestCode);
                                }
                            }).show();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // The result arrays are not read; the decision rests on querying write permission
                // again.
                if (hasWritePermission()) {
                    openGallery();
                } else {
                    Snackbar.make(findViewById(R.id.activity_alwaysoncube_setting), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AlwaysOnSphereSettingActivity.openAppSettings(AlwaysOnSphereSettingActivity.this);
                                        }
                                    }).show();
                }
                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Opens the system details page for this app's own package, built as a "package:" Uri;
     * NEW_TASK lets the settings screen start as its own task.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void openGallery() {
        // Opens the picker with its gallery source on and its flickr source off; its result
        // returns as request 101.
        Intent intent = new Intent().setClass(AlwaysOnSphereSettingActivity.this, GalleryTabActivity.class);
        intent.putExtra(IntentKeys.titleExtra, getString(R.string.select_a_photo));
        intent.putExtra(IntentKeys.flickrEnableExtra, false);
        intent.putExtra(IntentKeys.topBackgroundEnableExtra, false);
        intent.putExtra(IntentKeys.galleryEnableExtra, true);
        startActivityForResult(intent, 101);
    }


    /**
     * Puts the full-size cropped bitmap into the view of selectedPhotoIndex and shows that slot's
     * clear button; a null or recycled bitmap, or an index outside 0–7, leaves the screen as it
     * was.
     */
    private void showSelectedPhoto() {
        if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
            switch (selectedPhotoIndex) {
                case 0:
                    photoView0.setImageBitmap(selectedBitmap);
                    clearPhotoButton0.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    photoView1.setImageBitmap(selectedBitmap);
                    clearPhotoButton1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    photoView2.setImageBitmap(selectedBitmap);
                    clearPhotoButton2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    photoView3.setImageBitmap(selectedBitmap);
                    clearPhotoButton3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    photoView4.setImageBitmap(selectedBitmap);
                    clearPhotoButton4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    photoView5.setImageBitmap(selectedBitmap);
                    clearPhotoButton5.setVisibility(View.VISIBLE);
                    break;

                case 6:
                    photoView6.setImageBitmap(selectedBitmap);
                    clearPhotoButton6.setVisibility(View.VISIBLE);
                    break;

                case 7:
                    photoView7.setImageBitmap(selectedBitmap);
                    clearPhotoButton7.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void resetSizeButtons() {
        sizeLargeRadio.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        sizeMediumRadio.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        sizeSmallRadio.setButtonDrawable(R.drawable.ic_radio_button_unchecked_48px);
        sizeLargeText.setTextColor(getResources().getColor(R.color.unselected_text_color));
        sizeMediumText.setTextColor(getResources().getColor(R.color.unselected_text_color));
        sizeSmallText.setTextColor(getResources().getColor(R.color.unselected_text_color));
    }

    /**
     * Maps a slot index read from a file name to its view; bitmaps that are null or recycled, and
     * indices outside 0–7, are ignored.
     */
    private void showPhoto(int photoIndex, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            switch (photoIndex) {
                case 0:
                    photoView0.setImageBitmap(bitmap);
                    clearPhotoButton0.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    photoView1.setImageBitmap(bitmap);
                    clearPhotoButton1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    photoView2.setImageBitmap(bitmap);
                    clearPhotoButton2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    photoView3.setImageBitmap(bitmap);
                    clearPhotoButton3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    photoView4.setImageBitmap(bitmap);
                    clearPhotoButton4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    photoView5.setImageBitmap(bitmap);
                    clearPhotoButton5.setVisibility(View.VISIBLE);
                    break;

                case 6:
                    photoView6.setImageBitmap(bitmap);
                    clearPhotoButton6.setVisibility(View.VISIBLE);
                    break;

                case 7:
                    photoView7.setImageBitmap(bitmap);
                    clearPhotoButton7.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Returns true at the first entry that is not .nomedia, whatever its name or type; it creates
     * the directory if it is missing, and an empty or unreadable directory gives false.
     */
    private boolean hasSavedPhotos() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/alwayson3Dsphere");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                String name = file.getName();
                if (!name.equals(".nomedia")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void deleteSavedPhoto(int index) {
        // Only the .png name is removed, the form written after a crop.
        String filePath = Environment.getExternalStorageDirectory() + "/alwayson3Dsphere/" + index + ".png";
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

}
