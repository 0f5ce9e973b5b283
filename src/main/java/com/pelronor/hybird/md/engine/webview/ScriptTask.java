/*
 * Pairs a webview with a script so that one handler message carries both.
 */
package com.pelronor.hybird.md.engine.webview;

/**
 * 调用webview执行脚本的延迟调用任务类
 */
public class ScriptTask {

	public MDWebview webview;
	public String script;

	public ScriptTask(MDWebview webview, String script) {
		this.webview = webview;
		this.script = script;
	}

}
