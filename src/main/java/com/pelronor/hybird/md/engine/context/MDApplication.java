/*
 * Stores the running Application in a static field during onCreate, so engine code can reach the
 * application context from anywhere.
 */
package com.pelronor.hybird.md.engine.context;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：保存 Application 实例，供引擎各处取得应用上下文
 */
public class MDApplication extends Application {

    private static MDApplication instance;

    public static MDApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Dereferences instance, so a call made before onCreate has run throws a
        // NullPointerException.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
