/*
 * Posts local notifications built from a JSON options string and hands out increasing ids for
 * them. A single instance, created from the first context passed to getInstance, owns the
 * NotificationManager and the next-id counter. showNotification returns the id it used and then
 * advances the counter. cancelNotification takes either such an id or -1, which clears every
 * notification.
 */
package com.pelronor.hybird.md.engine.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    private static NotificationHelper instance;
    private NotificationManager manager;
    /**
     * Next id to use. It starts at 10, and setNotificationId can move it to any value.
     */
    private int notificationId = 10;

    /**
     * The manager comes from the first context only; contexts passed to getInstance later are
     * ignored.
     */
    private NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int showNotification(String options, Context context) {
        String title = DeviceUtil.getAppName(context);
        String content = "有新消息";
        String extra = null;
        try {
            JSONObject optionsJson = new JSONObject(options);
            JSONObject notifyObj = optionsJson.optJSONObject("notify");
            // 标题
            if (notifyObj != null) {
                // Missing keys keep the defaults: the title falls back to the app name and the
                // content to the stock new-message text.
                title = notifyObj.optString("title", title);
                content = notifyObj.optString("content", "有新消息");
            }
            // extra is passed on as its JSON text. It stays null when notify or extra is absent.
            JSONObject extraObj = notifyObj != null ? notifyObj.optJSONObject("extra") : null;
            if (extraObj != null) {
                extra = extraObj.toString();
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setAutoCancel(true); //点击后消失
            // The pattern is no delay, then vibrate for the given number of milliseconds; the
            // default is 500.
            long vibrate = optionsJson.optLong("vibrate", 500);
            builder.setVibrate(new long[] {
                    0, vibrate
            });
            // Only the value default, or an absent sound key, turns on all system defaults. Any
            // other value leaves the defaults unset.
            if (optionsJson.optString("sound", "default").equals("default")) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            if (optionsJson.optBoolean("light", false)) {
                // Blue light, 300 ms on and 0 ms off.
                builder.setLights(Color.BLUE, 300, 0);
            }
            builder.setSmallIcon(DeviceUtil.getAppIconResId(context));
            Intent intent = new Intent(context, MDMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.pelronor.sendLocalNotification");
            intent.putExtra("extra", extra);
            // The current id doubles as the request code, so each notification gets its own
            // PendingIntent rather than reusing the previous one. FLAG_ONE_SHOT lets that
            // PendingIntent be sent only once.
            PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(pIntent);
            manager.notify(notificationId, builder.build());
            // Post-increment returns the id just shown, for example 10, and leaves 11 for the next
            // call.
            return notificationId++;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned when the options string is not valid JSON. The same value passed to
        // cancelNotification cancels everything.
        return -1;
    }

    public void cancelNotification(int id) {
        if (id == -1) {
            manager.cancelAll();
        } else {
            manager.cancel(id);
        }
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
