/*
 * Builds JavaScript call text from a function name and string arguments and runs it in an
 * MDWebview in one of three ways: at once on the calling thread, after a delay through a shared
 * handler, or posted to the activity's UI thread. buildArgs quotes and escapes each argument with
 * escapeJs, and buildCall wraps the list as name(args). Several of the run paths also put the call
 * inside a zero-delay setTimeout.
 */
package com.pelronor.hybird.md.engine.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.util.ThreadLocalBuffers;

public class JsCaller {

	public final static String SET_PINFO_METHOD = "md.setmdpinfo";

	public final static String CALL_METHOD = "md.callByMDNativie";

	/**
	 * The no-argument Handler constructor binds this handler to the looper of the thread that
	 * first loads JsCaller, so delayed scripts run on that thread.
	 */
	private final static Handler handler = new ScriptHandler();

	/**
	 * Example: buildCall("md.setmdpinfo", "winName", "main") returns
	 * md.setmdpinfo('winName','main').
	 */
	public static String buildCall(String method, String... args) {
		// 先拼好参数，再取共享的StringBuilder
		String buildArgs = buildArgs(args);
		StringBuilder builder = ThreadLocalBuffers.getStringBuilder();
		builder.append(method).append("(");
		builder.append(buildArgs).append(')');
		return builder.toString();
	}

	/**
	 * Each non-null argument becomes a single-quoted, escaped literal and each null becomes the
	 * bare word null, joined by commas; for ("it's", null) the result is 'it\'s',null, and a null
	 * array gives an empty string.
	 */
	public static String buildArgs(String... args) {
		StringBuilder builder = ThreadLocalBuffers.getStringBuilder();
		if (args != null) {
			for (int i = 0, len = args.length; i < len; i++) {
				String arg = args[i];
				if (arg != null) {
					if (arg instanceof String) {
						arg = escapeJs(arg);
						builder.append("'").append(arg).append("'");
					}
				} else {
					builder.append("null");
				}
				if (i < len - 1) {
					builder.append(',');
				}
			}
		}
		return builder.toString();
	}

	/**
	 * 如果要返回值，需要使用callback方式返回
	 */
	@SuppressLint("NewApi")
	public static void evaluate(MDWebview webview, String script) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.evaluateJavascript(script, null);
		} else {
			// Before KitKat the script goes through MDWebview.loadUrl, so that override's
			// destroyed, cache and window-mode checks apply to it as well.
			webview.loadUrl("javascript:" + script);
		}
	}

	public static void evaluateDelayed(MDWebview webview, String script, long time) {
		Message msg = Message.obtain();
		msg.obj = new ScriptTask(webview, script);
		handler.sendMessageDelayed(msg, time);
	}

	public static void evaluateCall(MDWebview webview, String method, String... args) {
		String call = buildCall(method, args);
		evaluate(webview, wrapTimeout(call));
	}

	public static void callNative(MDWebview webview, String... args) {
		evaluateCall(webview, CALL_METHOD, args);
	}

	/**
	 * The zero-delay timer makes the call start on a later JavaScript task rather than inside
	 * whatever the page is running when the script is injected.
	 */
	static String wrapTimeout(String call) {
		return "setTimeout(function(){" + call + "},0)";
	}

	public static void runOnUi(MDWebview webview, String script) {
		((Activity) webview.getContext()).runOnUiThread(new ScriptRunnable(webview, script));
	}

	public static void runCall(MDWebview webview, String method, String... args) {
		runOnUi(webview, buildCall(method, args));
	}

	public static void runCallNative(MDWebview webview, String... args) {
		runCall(webview, CALL_METHOD, args);
	}

	private static String escapeJs(String text) {
		if (!TextUtils.isEmpty(text)) {
			StringBuilder builder = new StringBuilder();
			int length = text.length();
			char c;
			for (int i = 0; i < length; i++) {
				c = text.charAt(i);
				switch (c) {
				case '/':
					builder.append('\\').append('/');
					break;
				case '\\':
					builder.append('\\').append('\\');
					break;
				case '\'':
					builder.append('\\').append('\'');
					break;
				case '\"':
					builder.append('\\').append('\"');
					break;
				case '\n':
					builder.append("\\n");
					break;
				case '\f':
					builder.append("\\f");
					break;
				case '\b':
					builder.append("\\b");
					break;
				case '\r':
					builder.append("\\r");
					break;
				case '\t':
					builder.append("\\t");
					break;
				default:
					if (c <= '\037') {
						builder.append(String.format("\\u%04x", Integer.valueOf(c)));
					} else {
						builder.append(c);
					}
					break;
				}
			}
			text = builder.toString();
		}
		return text;
	}

	public static void setPInfo(MDWebview webview, String... args) {
		evaluate(webview, buildCall(SET_PINFO_METHOD, args));
	}
}
