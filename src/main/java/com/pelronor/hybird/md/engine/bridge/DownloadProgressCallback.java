/*
 * Forwards download progress to the web view, but only when the download asked for reports. Each
 * update writes size, percent, state and save path into the shared params object. The result is
 * then sent through the shared CallbackInfo, so every update overwrites the same data field.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.net.ProgressCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadProgressCallback implements ProgressCallback {
    private final MDDownload download;
    private final JSONObject params;
    private final File saveFile;
    private final CallbackInfo info;
    final JSBridge bridge;

    /**
     * 下载进度监听
     *
     * @param download 请求体对象
     * @param params   需要回调的参数对象
     * @param saveFile 保存文件对象
     * @param info     回调数据对象
     */
    DownloadProgressCallback(JSBridge bridge, MDDownload download, JSONObject params, File saveFile, CallbackInfo info) {
        this.bridge = bridge;
        this.download = download;
        this.params = params;
        this.saveFile = saveFile;
        this.info = info;
    }

    @Override
    public void onProgress(int done, int total) {
        // A total of zero would divide by zero, so those updates are dropped.
        if (total == 0) {
            return;
        }
        if (download.report) {
            // The long multiply avoids int overflow on large files. For example, done 30,000,000
            // of total 60,000,000 gives 50, and fractions truncate toward zero.
            int progress = (int) (done * 100L / total);
            // Updates that reach 100 percent are not sent from this callback.
            if (progress == 100) {
                return;
            }
            try {
                params.put("fileSize", total);
                params.put("percent", progress);
                params.put("state", 0);
                params.put("savePath", saveFile.toString());
            } catch (JSONException e) {
            }

            /*
             * 正在下载的进度回调
             */
            info.data = params.toString();
            bridge.mdWebview.callback(info);
        }
    }
}
