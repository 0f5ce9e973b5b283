package com.pelronor.qdnrst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.ModuleConfigLoader;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.WebViewRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's and the page's part: starts the app from the launcher activity of the manifest, ends page
 * loads as the WebView would, calls {@code mdDispatcher.dispatch} as a page does and reads the answers the app
 * evaluates back in the page ({@code md.callByMDNativie(callbackId, data, error)}).
 */
public final class Host {

    /** the temporary splash that the main screen put over itself */
    public static Activity tempSplash;

    /**
     * reset leaves this counter alone, so ids keep rising across tests and are never reused within
     * one JVM.
     */
    private static int callbackIds = 100;

    private Host() {
    }

    /** Forgets what an earlier test left in static fields (the sandbox keeps them between tests). */
    public static void reset() throws Exception {
        // Nulls the loader's cached config, modules and module scripts, so nothing from an earlier
        // start carries over.
        for (String name : new String[]{"config", "modules", "moduleScripts"}) {
            Field f = ModuleConfigLoader.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        WebViewRegistry.webviewGroups.clear();
        // Clears every static non-final field whose type is the class itself. This reaches each
        // singleton without naming its field.
        for (String cls : new String[]{"com.pelronor.hybird.md.engine.notification.NotificationHelper",
                "com.pelronor.hybird.md.engine.database.DatabaseManager",
                "com.pelronor.hybird.md.engine.net.RequestQueue"}) {
            for (Field f : Class.forName(cls).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType().getName().equals(cls)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        tempSplash = null;
    }

    /** Starts the app as the launcher does and waits for the main screen with its root page loaded. */
    public static MDMainActivity start() throws Exception {
        return openMain(launch());
    }

    /** Starts the launcher activity; returns the intent with which it opens the main screen. */
    public static Intent launch() throws Exception {
        reset();
        // The launcher activity is whichever one the manifest names for this package.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // A one-element array lets the lambda hand the intent out.
        final Intent[] next = new Intent[1];
        // waitFor runs the clock and gives background threads time, so a delayed start of the main
        // screen is caught too.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the main screen with the intent, puts the temporary splash over it and ends the root page's load. */
    public static MDMainActivity openMain(Intent intent) {
        MDMainActivity main = Robolectric.buildActivity(MDMainActivity.class, intent).setup().get();
        Intent splash = shadowOf(main).getNextStartedActivity();
        // Only a splash marked with isTem true is built. Any other started intent is taken off the
        // queue and dropped.
        if (splash != null && splash.getBooleanExtra("isTem", false)) {
            tempSplash = Robolectric.buildActivity(classOf(splash), splash).setup().get();
        }
        MDWebview root = rootWebview(main);
        // Waits until the WebView has been asked to load a URL. The load is then ended by hand in
        // pageFinished.
        waitFor(() -> shadowOf(root).getLastLoadedUrl() != null);
        pageFinished(root);
        return main;
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static MDWebview rootWebview(MDMainActivity main) {
        return main.getNavigator().findWindow("root").getMainWebview();
    }

    /** The host ends the page's load: the app's own WebViewClient hears it. */
    public static void pageFinished(MDWebview webview) {
        // Calls the client the app registered, passing the last loaded URL, then runs the looper
        // for whatever that posts.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, shadowOf(webview).getLastLoadedUrl());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock too) and lets background threads work until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 400 rounds: 20 s of looper clock (400 × 50 ms) and at least 4 s of real
        // sleep (400 × 10 ms).
        for (int i = 0; i < 400; i++) {
            // The condition is checked only after idling, so even a condition that already holds
            // costs one 50 ms step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // idleFor moves only the main looper's clock; the real sleep is what lets other
                // threads run.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** What the page does for {@code module.method(params, callback)}; returns the callback id. */
    public static String call(MDWebview webview, String module, String method, String json) {
        String callbackId = String.valueOf(callbackIds++);
        dispatch(webview, module, method, json, callbackId);
        return callbackId;
    }

    /** {@code mdDispatcher.dispatch(...)} as the page calls it; returns what it answers at once. */
    public static String dispatch(MDWebview webview, String module, String method, String json, String callbackId) {
        // The object the app added as the JavaScript interface mdDispatcher.
        Object dispatcher = shadowOf(webview).getJavascriptInterface("mdDispatcher");
        try {
            // Looked up by name and four String parameters. setAccessible allows the call even
            // when the class is not public.
            Method m = dispatcher.getClass().getMethod("dispatch", String.class, String.class, String.class,
                    String.class);
            m.setAccessible(true);
            String result = (String) m.invoke(dispatcher, module, method, json, callbackId);
            // Runs the main looper so that dialogs and answers posted by the call exist when this
            // returns.
            idle();
            return result;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Every script the app evaluated in the page. */
    public static List<String> scripts(MDWebview webview) {
        // The WebView's shadow must be RecordingWebView; otherwise the assignment throws
        // ClassCastException.
        RecordingWebView shadow = Shadow.extract(webview);
        return shadow.scripts;
    }

    /** The last answer to the callback: {data, error}, or null when none came. */
    public static String[] answer(MDWebview webview, String callbackId) {
        List<String[]> all = answers(webview, callbackId);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Every answer to the callback, in order: {data, error} each. */
    public static List<String[]> answers(MDWebview webview, String callbackId) {
        List<String[]> result = new ArrayList<>();
        // Matched on the literal text, and only the first occurrence in each script is read.
        String call = "md.callByMDNativie(";
        for (String script : scripts(webview)) {
            int at = script.indexOf(call);
            if (at < 0) {
                continue;
            }
            List<String> args = parseArgs(script, at + call.length());
            // Only calls with exactly three arguments (id, data, error) count. A script that
            // parseArgs cuts short is skipped.
            if (args.size() == 3 && callbackId.equals(args.get(0))) {
                result.add(new String[]{args.get(1), args.get(2)});
            }
        }
        return result;
    }

    /** Reads 'string' and null arguments as JsCaller writes them. */
    private static List<String> parseArgs(String s, int i) {
        List<String> args = new ArrayList<>();
        // Stops at the first ')' outside a quoted string, or at anything that is not a quote,
        // null, a comma or a space.
        while (i < s.length() && s.charAt(i) != ')') {
            char c = s.charAt(i);
            if (c == ',' || c == ' ') {
                i++;
            } else if (s.startsWith("null", i)) {
                args.add(null);
                i += 4;
            } else if (c == '\'') {
                StringBuilder b = new StringBuilder();
                i++;
                // An escaped quote is consumed inside the escape, so it does not end the string.
                // An unterminated string throws StringIndexOutOfBoundsException.
                while (s.charAt(i) != '\'') {
                    char d = s.charAt(i++);
                    if (d == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': b.append('\n'); break;
                            case 'r': b.append('\r'); break;
                            case 't': b.append('\t'); break;
                            case 'b': b.append('\b'); break;
                            case 'f': b.append('\f'); break;
                            case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            // Any other escape, such as \' or \\, gives the character itself.
                            default: b.append(e);
                        }
                    } else {
                        b.append(d);
                    }
                }
                // Skips the closing quote.
                i++;
                args.add(b.toString());
            } else {
                break;
            }
        }
        return args;
    }
}
