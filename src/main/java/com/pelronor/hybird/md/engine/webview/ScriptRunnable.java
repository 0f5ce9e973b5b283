/*
 * Evaluates its script inside a zero-delay setTimeout when run; JsCaller.runOnUi posts it to the
 * UI thread.
 */
package com.pelronor.hybird.md.engine.webview;

class ScriptRunnable implements Runnable {

	private final MDWebview webview;
	private final String script;

	ScriptRunnable(MDWebview webview, String script) {
		this.webview = webview;
		this.script = script;
	}

	@Override
	public void run() {
		JsCaller.evaluate(webview, JsCaller.wrapTimeout(script));
	}

}
