/*
 * Shows a full-screen splash image. With isTem=true it only waits for the splash-finish broadcast
 * and then closes. Otherwise it posts a delayed message to SplashHandler and later goes on to the
 * main screen, first unpacking the widget when the saved widget version differs from the app's
 * version name.
 */
package com.pelronor.hybird.md.engine.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelronor.hybird.md.engine.util.DeviceUtil;
import com.pelronor.hybird.md.engine.util.EngineConstants;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.PreferenceUtil;

/**
 * 启动页：首次运行本版本时解压widget，然后进入主界面。
 * 以 isTem=true 启动时作为临时启动页盖在主界面上，收到启动页结束广播后关闭。
 */
public class SplashActivity extends Activity {

    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView splash = new ImageView(this);
        // FIT_XY stretches the image over the whole view, ignoring its aspect ratio.
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        splash.setImageResource(MDResourcesUtil.getResDrawableID("splash"));
        setContentView(splash);

        if (getIntent().getBooleanExtra("isTem", false)) {
            // 临时启动页：页面加载完成（或页面手动关闭）后关闭
            finishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            registerReceiver(finishReceiver, new IntentFilter(EngineConstants.ACTION_SPLASH_FINISH));
        } else {
            // Message 0 reaches the handler after a 500 ms delay.
            new SplashHandler(this).sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * 本版本首次运行时先解压widget，否则直接进入主界面
     */
    void goToMain() {
        String wdgVersion = PreferenceUtil.getWdgVersion(getApplicationContext());
        // A null saved version, as on a first run, or any mismatch triggers extraction; that
        // includes a null version name from DeviceUtil.
        if (wdgVersion == null || !wdgVersion.equals(DeviceUtil.getVersionName(getApplicationContext()))) {
            new WidgetExtractTask(this).execute();
        } else {
            startMain();
        }
    }

    void startMain() {
        startActivity(new Intent(this, MDMainActivity.class));
        // Finishing takes the splash off the back stack, so Back from the main screen does not
        // return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only the temporary mode registers a receiver, so the null check keeps a normal launch
        // from unregistering one it never registered.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        super.onDestroy();
    }
}
