/*
 * Sets up process-wide state when the app starts: it keeps the Application in a static field and
 * configures the Universal Image Loader singleton once with default display options, a thread pool
 * and memory and disk caches.
 */
package com.km.cubephotos;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class
            .getSimpleName();

    /**
     * Holds the running Application and is null until onCreate has run.
     */
    private static ApplicationController instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");

        // Create Default options for ImageLoader
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Initialize UniversalImageLoader with configuration
        ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .threadPoolSize(5)
                        .threadPriority(4)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new WeakMemoryCache())
                        .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .defaultDisplayImageOptions(options).build());
    }
}
