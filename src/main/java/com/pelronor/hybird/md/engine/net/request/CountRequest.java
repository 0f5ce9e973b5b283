/*
 * Shared base for fire-and-forget statistics posts. Subclasses build fields with appParams and
 * call post. post passes the default EngineConstants.UMS_COUNT_URL to Analytics.countUrl, appends
 * a path and queues a POST HttpRequest. The instance is both the success listener and the error
 * listener, and both callbacks do nothing.
 */
package com.pelronor.hybird.md.engine.net.request;

import android.content.Context;

import com.pelronor.hybird.md.engine.analytics.Analytics;
import com.pelronor.hybird.md.engine.net.HttpRequest;
import com.pelronor.hybird.md.engine.net.HttpResponse;
import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.net.RequestErrorCallback;
import com.pelronor.hybird.md.engine.net.RequestParams;
import com.pelronor.hybird.md.engine.net.RequestQueue;
import com.pelronor.hybird.md.engine.net.ResponseCallback;
import com.pelronor.hybird.md.engine.util.DeviceUtil;
import com.pelronor.hybird.md.engine.util.EngineConstants;
import com.pelronor.hybird.md.engine.util.SignatureUtil;

/**
 * 向统计服务器（EngineConstants.UMS_COUNT_URL，或 manifest 的 MD_COUNT_URL）POST 应用信息，回答与错误都忽略。
 */
abstract class CountRequest implements ResponseCallback<HttpResponse>, RequestErrorCallback {
    final Context context;

    CountRequest(Context context) {
        // Keeps the application context, so a queued request does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * appkey、deviceid、version、package、platform
     */
    RequestParams appParams() {
        RequestParams params = new RequestParams();
        params.addValue("appkey", SignatureUtil.getAppKey(context));
        params.addValue("deviceid", DeviceUtil.getUuid(context));
        params.addValue("version", DeviceUtil.getVersionName(context));
        params.addValue("package", context.getPackageName());
        params.addValue("platform", EngineConstants.PLATFORM_ANDROID);
        return params;
    }

    void post(String path, RequestParams params) {
        String url = Analytics.countUrl(context, EngineConstants.UMS_COUNT_URL) + path;
        // addPostRequest forces POST, whatever method the HttpRequest was built with.
        RequestQueue.getInstance(context).addPostRequest(new HttpRequest(url, params, this, this));
    }

    /**
     * Results and failures are both discarded, and nothing retries.
     */
    @Override
    public void onResponse(HttpResponse response) {
    }

    @Override
    public void onErrorResponse(RequestError error) {
    }
}
