/*
 * When a download completes, removes the request from the bridge's downloadHandles table, so
 * cancelDownload no longer finds it. It then answers the page's callback with the saved file's
 * size and path, percent 100 and state 1. The response string is not used; the result is read from
 * saveFile.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.net.ResponseCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载完成回调：应答 {"fileSize":..,"percent":100,"state":1,"savePath":..}
 */
class DownloadSuccessCallback implements ResponseCallback<String> {
    private final MDDownload download;
    private final File saveFile;
    private final CallbackInfo info;
    final JSBridge bridge;

    /**
     * @param download 请求体对象
     * @param saveFile 保存文件对象
     * @param info     回调数据对象
     */
    DownloadSuccessCallback(JSBridge bridge, MDDownload download, File saveFile, CallbackInfo info) {
        this.bridge = bridge;
        this.download = download;
        this.saveFile = saveFile;
        this.info = info;
    }

    @Override
    public void onResponse(String response) {
        // Keyed by download.url, the same key that download() stored it under.
        bridge.downloadHandles.remove(download.url);
        JSONObject params = new JSONObject();
        try {
            params.put("fileSize", saveFile.length());
            params.put("percent", 100);
            params.put("state", 1);
            params.put("savePath", saveFile.toString());
        } catch (JSONException e) {
        }
        info.data = params.toString();
        bridge.mdWebview.callback(info);
    }
}
