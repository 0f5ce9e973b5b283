/*
 * Drives page loading for MDWebview. Links open in the same view, and the view is hidden with an
 * optional spinner shown while the first page loads. When a page finishes, the bridge and module
 * scripts are injected before the page's create and open handlers run. It then broadcasts that
 * loading finished, logs the elapsed time and reveals the view. Load errors switch to a bundled
 * error page, and SSL errors cancel the request. The WebView is cast to MDWebview, so the client
 * works only when attached to one.
 */
package com.pelronor.hybird.md.engine.webview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.log.Log;
import com.pelronor.hybird.md.engine.pager.DialogHelper;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.ModuleConfigLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

public class MDWebViewClient extends WebViewClient {
    /**
     * Set in onPageStarted and read in onPageFinished to log how many milliseconds the load took.
     */
    private long pageStartTime = 0;
    /**
     * One dialog per client; it is replaced only when no dialog is currently showing.
     */
    private ProgressDialog loadingDialog;

    public MDWebViewClient() {
    }

    private void sendLoadingFinishBroadcast(Context context) {
        Intent it = new Intent("com.pelronor.html.loadingfinish");
        context.sendBroadcast(it);
    }

    /**
     * Once set, it stays true for this client, so every later page start leaves the view visible.
     */
    private boolean urlOverridden;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads the link in the same view, and returning true stops the WebView from handling the
        // URL itself.
        view.loadUrl(url);
        urlOverridden = true;
        return true;
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the request, so content with a certificate error is not loaded.
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showLoadingDialog((MDWebview) view);
        if (!urlOverridden) {
            // The view stays hidden until onPageFinished makes it visible again.
            view.setVisibility(View.INVISIBLE);
        }
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // inject javascript
        MDWebview webView = (MDWebview) view;
        // Injection comes first, so window.md already exists when the page's onViewCreate and
        // onViewOpen handlers run.
        injectScripts(webView);
        // state: page_create
        JsCaller.evaluate(webView, JsBridgeScripts.onViewCreateScript);
        // state: page_open
        JsCaller.evaluate(webView, JsBridgeScripts.onViewOpenScript);
        // 通知加载页面加载完成
        Context context = view.getContext();
        sendLoadingFinishBroadcast(context);

        // For example, a start at 1000 ms and a finish at 1450 ms log 450.
        Log.info("load url cust time " + view.getUrl() + ":" + (System.currentTimeMillis() - pageStartTime));
        dismissLoadingDialog();
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any reported load error replaces the page with the bundled error page from the app
        // assets.
        view.loadUrl("file:///android_asset/error/error.html");
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    protected boolean checkCertificate(SslCertificate cert) {
        Bundle bundle = SslCertificate.saveState(cert);
        byte[] certificateBytes = bundle.getByteArray("x509-certificate");
        if (certificateBytes != null) {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                InputStream is = new ByteArrayInputStream(certificateBytes);
                Certificate certificate = certFactory.generateCertificate(is);
                certificate.getPublicKey().toString();
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Order matters: the bridge runs first, then the module scripts in list order, so those
     * scripts run with window.md already defined; pushWindowInfo runs after both.
     */
    private void injectScripts(MDWebview webView) {
        // 注入bridge
        JsCaller.evaluate(webView, JsBridgeScripts.bridgeScript);
        // 注入扩展代码
        ArrayList<String> scripts = ModuleConfigLoader.getModuleScripts();
        if (scripts != null) {
            for (String script : scripts) {
                JsCaller.evaluate(webView, script);
            }
        }
        webView.pushWindowInfo();
    }

    private void showLoadingDialog(MDWebview webview) {
        // Prevents stacking a second dialog while one is already on screen.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            MDProgress progress = webview.getMDProgress();
            if (progress != null) {
                // Only the "circle" type shows a dialog. A missing progress setting or any other
                // type shows nothing.
                if (progress.type.equals("circle")) {
                    loadingDialog = DialogHelper.createProgressDialog(webview.getContext());
                    if (!MDTextUtil.isEmpty(progress.text)) {
                        loadingDialog.setMessage(progress.text);
                    }
                    loadingDialog.show();
                }
            }
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
