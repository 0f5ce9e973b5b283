/*
 * Evaluates the script of each ScriptTask message queued by JsCaller.evaluateDelayed.
 */
package com.pelronor.hybird.md.engine.webview;

import android.os.Handler;
import android.os.Message;

class ScriptHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		ScriptTask task = (ScriptTask) msg.obj;
		JsCaller.evaluate(task.webview, task.script);
	}
}
