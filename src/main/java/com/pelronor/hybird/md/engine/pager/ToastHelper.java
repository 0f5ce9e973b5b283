/*
 * Shows a toast described by a UIToastParam through the application context, so no activity is
 * needed; a null param shows nothing.
 */
package com.pelronor.hybird.md.engine.pager;

import android.view.Gravity;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.UIToastParam;

public class ToastHelper {

    private static final String LOCATION_TOP = "top";
    private static final String LOCATION_BOTTOM = "bottom";

    public static void show(UIToastParam toastParam) {
        if (toastParam != null) {
            String location = toastParam.location;
            int gravity = Gravity.CENTER;
            int duration = Toast.LENGTH_SHORT;
            // Only two toast lengths exist, so any duration above 2500 picks the long one: 3000
            // gives LENGTH_LONG, while 2500 stays short.
            if (toastParam.duration > 2500){
                duration = Toast.LENGTH_LONG;
            }

            // top and bottom set the gravity; any other location, including null, keeps the toast
            // centered.
            if (LOCATION_TOP.equals(location)) {
                gravity = Gravity.TOP;
            } else if (LOCATION_BOTTOM.equals(location)) {
                gravity = Gravity.BOTTOM;
            }
            Toast toast = Toast.makeText(MDApplication.getContext(),
                    toastParam.msg, duration);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }

    public static void show(String message) {
        // Only the message is set; the other fields keep whatever UIToastParam initializes them
        // to.
        UIToastParam param = new UIToastParam();
        param.msg = message;
        show(param);
    }

}
