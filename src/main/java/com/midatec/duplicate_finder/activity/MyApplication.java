/*
 * Sets up process-wide state when the application starts: a static application context and a
 * Picasso instance extended with three request handlers, which screens reach through the static
 * fields.
 */
package com.midatec.duplicate_finder.activity;

import android.app.Application;
import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.midatec.duplicate_finder.helper.ApkIconRequestHandler;
import com.midatec.duplicate_finder.helper.EmbeddedPictureRequestHandler;
import com.midatec.duplicate_finder.helper.VideoThumbnailRequestHandler;
import com.squareup.picasso.Picasso;

public class MyApplication extends Application
{
    private static Context appContext;
    /**
     * Loads file icons: images, video thumbnails ("video:"), audio cover art ("byte:") and APK
     * icons ("app-icon-apk:").
     */
    public static Picasso picasso;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Both statics stay null until this method runs.
        appContext = getApplicationContext();
        // Makes Logger calls print to logcat.
        Logger.addLogAdapter(new AndroidLogAdapter());
        // Picasso asks each added handler's canHandleRequest, so the URI scheme picks the handler;
        // plain file loads still use Picasso's built-in loaders.
        picasso = new Picasso.Builder(this)
                .addRequestHandler(new VideoThumbnailRequestHandler())
                .addRequestHandler(new EmbeddedPictureRequestHandler())
                .addRequestHandler(new ApkIconRequestHandler(this))
                .build();
    }

    public static Context getAppContext()
    {
        return appContext;
    }
}
