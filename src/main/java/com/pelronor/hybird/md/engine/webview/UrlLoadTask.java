/*
 * Wraps one page load as a Runnable that passes its stored URL to the webview's loadUrlSuper when
 * it runs.
 */
package com.pelronor.hybird.md.engine.webview;

class UrlLoadTask implements Runnable {
    private final String url;
    final MDWebview webview;

    UrlLoadTask(MDWebview webview, String url) {
        this.webview = webview;
        this.url = url;
    }

    public void run() {
        webview.loadUrlSuper(url);
    }
}
