package com.km.cubephotos;

import android.app.Application;

import com.a.a.a.a.b.b;
import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.e;

/**
 * Application subclass that keeps a static reference to itself and sets up image loading once per
 * process.
 */
public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class
            .getSimpleName();

    private static ApplicationController instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned in onCreate, so instance is null until the application has been created.
        instance = this;
        e.a(getApplicationContext(), "UniversalImageLoader/Cache");

        // Create Default options for ImageLoader
        c_2 options = new c_2.a()
                .a(R.drawable.loader)
                .a()
                .b()
                .a(d.EXACTLY)
                .c();

        // Initialize UniversalImageLoader with configuration
        d_2.a().a(
                new e_2.a(getApplicationContext())
                        .a(5)
                        .b(4)
                        .a()
                        .a(new com.a.a.a.b.a.d())
                        .a(new com.a.a.a.b.a.b(10 * 1024 * 1024))
                        .a(new b())
                        .a(options).b());
    }
}
