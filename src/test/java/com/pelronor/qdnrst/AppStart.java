/*
 * Starts the app through Host on native graphics and builds a report, asserting nothing. The
 * report lists the title and the temporary splash state, and each window with its loaded url and
 * the scripts injected after the load. It then adds the dialogs still showing and a screenshot
 * path. Last, the widget's config.json gets a zero timestamp and the app is launched again, to see
 * whether the widget is written anew. The whole report is printed at the end.
 */
package com.pelronor.qdnrst;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.WindowFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command ({@code mvn -q -Pstart test}): the host starts the app from its launcher and prints what
 * the screen then holds. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MDMainActivity main = Host.start();
        StringBuilder out = new StringBuilder("\n== ").append(main.getTitle()).append(" ==\n");
        // Three states: none when Host recorded no temporary splash, closed when it is finishing,
        // shown otherwise.
        out.append("temporary splash: ").append(Host.tempSplash == null ? "none"
                : Host.tempSplash.isFinishing() ? "closed" : "shown").append('\n');
        out.append("windows (bottom to top):\n");
        for (String name : main.getNavigator().windowNames) {
            WindowFragment2 window = main.getNavigator().findWindow(name);
            MDWebview webview = window.getMainWebview();
            out.append("  ").append(name).append(": ").append(shadowOf(webview).getLastLoadedUrl())
                    .append(window.isHidden() ? " (hidden)" : "").append('\n');
            out.append("    injected after the load:\n");
            for (String script : Host.scripts(webview)) {
                out.append("      ").append(describe(script)).append('\n');
            }
        }
        out.append("dialogs:\n");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also returns dialogs already dismissed, so only those still showing
            // are listed.
            if (dialog.isShowing()) {
                out.append("  ").append(dialog instanceof AlertDialog
                        ? shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage()
                        : dialog.getClass().getSimpleName()).append('\n');
            }
        }
        out.append("screenshot: ").append(screenshot(main.getWindow().getDecorView())).append('\n');

        // started again (same app version): the extracted widget is kept
        File config = new File(main.getFilesDir(), "widget/config.json");
        // If the timestamp is still 0 after the relaunch, the file was not rewritten.
        config.setLastModified(0);
        Host.openMain(Host.launch());
        out.append("started again: widget ").append(config.lastModified() == 0 ? "not extracted again" : "extracted again")
                .append('\n');
        System.out.println(out);
    }

    private static String describe(String script) {
        // The md object is recognised by its callback table and reported only by its length.
        if (script.contains("var mdcallbacks")) {
            return "the md object (" + script.length() + " characters)";
        }
        // The name runs from just past the last "window." (7 characters) to the next '=';
        // "javascript:window.foo = {}" gives foo.
        int module = script.lastIndexOf("window.");
        if (script.startsWith("javascript:") && module >= 0) {
            return "module object " + script.substring(module + 7, script.indexOf('=', module)).trim();
        }
        // Any other script is cut to its first 120 characters.
        return script.length() > 120 ? script.substring(0, 120) + "…" : script;
    }

    private static String screenshot(View view) {
        try {
            // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out view still
            // yields a 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("user.dir"), "target/start.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            return file.getAbsolutePath();
        } catch (Throwable e) {
            return "the host cannot draw (" + e + ")";
        }
    }
}
