/*
 * Turns a JSON request from page script into an ACTION_SEND intent and opens the system chooser
 * for it; no result is returned to the script.
 */
package com.pelronor.hybird.module.systemshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.io.File;
import java.util.HashMap;

public class SystemShare extends MDModule {

    public SystemShare(Context context, MDWebview webView) {
        super(context, webView);
    }

    public void open(String json, String webCallbackID) {


        // Empty json, or a missing type, makes the call do nothing.
        if (!MDTextUtil.isEmpty(json)) {
            HashMap<String, String> map = MDGsonUtil.jsonToMap(json);
            String type = map.get("type");
            String title = map.get("text");
            if (!MDTextUtil.isEmpty(type)) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The "text" value serves as the shared text and, further down, as the chooser
                // title.
                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                if (type.equals("text")) {
                    shareIntent.setType("text/plain");
                } else {
                    String path = map.get("path");
                    // Any type other than text needs a path; without one the call returns
                    // silently.
                    if (TextUtils.isEmpty(path)) return;
                    String filePath = MDModlueUtil.getRealFilePath(path, mContext.getApplicationContext());
                    // The path is resolved by MDModlueUtil.getRealFilePath and then shared as a
                    // file URI.
                    Uri shareUri = Uri.fromFile(new File(filePath));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    if (type.equals("image")) {
                        shareIntent.setType("image/*");
                    } else if (type.equals("file")) {
                        shareIntent.setType("*/*");
                    } else if (type.equals("audio")) {
                        // A type other than image, file or audio still attaches the stream but
                        // sets no MIME type.
                        shareIntent.setType("audio/*");
                    }
                }

                mContext.startActivity(Intent.createChooser(shareIntent, title));

            }
        }
    }


}
