/*
 * Hands each application lifecycle callback to GalvolinPlatform: on attach and create after the
 * framework's own step, on terminate before it.
 */
package com.galvolin.engine;

import android.app.Application;
import android.content.Context;

/**
 * Base application of a game: forwards the application lifecycle to GalvolinPlatform.
 */
public class GalvolinApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // super runs first, so the context is already attached when the platform receives it.
        GalvolinPlatform.onApplicationAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GalvolinPlatform.onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        GalvolinPlatform.onApplicationTerminate(this);
        super.onTerminate();
    }

}
