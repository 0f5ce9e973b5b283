/*
 * Starts the app through Host as a user would and checks what the main screen does with the
 * extracted widget. The checks cover the root page URL, the scripts evaluated into it, the
 * temporary splash, extraction once per app version, and the whitelist and signature dialogs.
 * startWithConfig splits the start in two: Host.launch returns the main screen's intent after
 * extraction, the test rewrites the extracted config.json, and Host.openMain then opens the main
 * screen with it. Dialogs are picked out of all shown dialogs by their message. ZipExtractor and
 * JsBridgeScripts are also tested directly.
 */
package com.pelronor.qdnrst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.unzip.ZipExtractor;
import com.pelronor.hybird.md.engine.util.DeviceUtil;
import com.pelronor.hybird.md.engine.util.PreferenceUtil;
import com.pelronor.hybird.md.engine.webview.JsBridgeScripts;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The start as a user starts the app: splash, extraction, main screen with the root page, temporary splash,
 * and the whitelist and signature checks after the load.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Extracted widget files live under filesDir/widget.
     */
    private static File widgetFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "widget/" + name);
    }

    /** Starts with the extracted config.json changed by {@code edit} before the main screen reads it. */
    private static MDMainActivity startWithConfig(java.util.function.Consumer<JSONObject> edit) throws Exception {
        // By the time launch returns, config.json has already been extracted, so it can be edited
        // before openMain reads it.
        Intent next = Host.launch();
        File file = widgetFile("config.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        edit.accept(config);
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        return Host.openMain(next);
    }

    private static AlertDialog shownDialog(String message) {
        // Only AlertDialogs still showing count, so one dismissed earlier is skipped; the message
        // is compared as a String because getMessage gives a CharSequence.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * JSONException is wrapped so that the lambdas passed to startWithConfig need not declare it.
     */
    private static void setting(JSONObject config, String key, Object value) {
        try {
            config.getJSONObject("appSetting").put(key, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startShowsTheWidgetPageWithMdAndModulesAndClosesTheSplash() throws Exception {
        MDMainActivity main = Host.start();
        MDWebview root = Host.rootWebview(main);
        assertEquals("file://" + widgetFile("index.html").getAbsolutePath(), shadowOf(root).getLastLoadedUrl());
        // The scripts are kept in order of evaluation: the bridge with mdcallbacks first, then the
        // two module scripts, with the call naming the window root among them.
        List<String> scripts = Host.scripts(root);
        assertTrue(scripts.get(0).contains("var mdcallbacks"));
        assertTrue(scripts.get(1).contains("MDPullRefresh"));
        assertTrue(scripts.get(2).contains("SystemShare"));
        assertTrue(scripts.contains("md.setmdpinfo('winName','root')"));
        // With the shipped config, the start itself closes the splash.
        assertTrue(Host.tempSplash.isFinishing());
    }

    @Test
    public void widgetIsExtractedOncePerAppVersion() throws Exception {
        Host.start();
        File page = widgetFile("index.html");
        String shipped = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // Overwriting the extracted page shows whether a later launch extracts again.
        Files.write(page.toPath(), "changed".getBytes(StandardCharsets.UTF_8));

        Host.launch();
        // A second launch at the same app version leaves the change in place.
        assertEquals("changed", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));

        Context context = RuntimeEnvironment.getApplication();
        // An older stored widget version makes the next launch extract again and then store the
        // current version name.
        PreferenceUtil.saveWdgVersion(context, "0.0.0-older");
        Host.launch();
        assertEquals(shipped, new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        assertEquals(DeviceUtil.getVersionName(context), PreferenceUtil.getWdgVersion(context));
    }

    @Test
    public void withoutAutoLaunchThePageClosesTheSplashByRemoveLaunchView() throws Exception {
        // With autoLaunch false, the splash stays open until the page calls md.removeLaunchView.
        MDMainActivity main = startWithConfig(c -> setting(c, "autoLaunch", false));
        assertFalse(Host.tempSplash.isFinishing());

        Host.call(Host.rootWebview(main), "md", "removeLaunchView", null);
        assertTrue(Host.tempSplash.isFinishing());
    }

    @Test
    public void deviceNotInTheWhitelistGetsABlockingDialog() throws Exception {
        // A whitelist that holds this device's uuid shows no dialog; a list without it shows the
        // blocking one.
        String uuid = DeviceUtil.getUuid(RuntimeEnvironment.getApplication());
        MDMainActivity listed = startWithConfig(c -> setting(c, "whitelist", new JSONArray().put(uuid)));
        assertNull(shownDialog("本手机没有该APP的使用权限"));
        listed.finish();

        MDMainActivity main = startWithConfig(c -> setting(c, "whitelist", new JSONArray().put("another-device")));
        AlertDialog dialog = shownDialog("本手机没有该APP的使用权限");
        assertNotNull(dialog);
        assertFalse(main.isFinishing());
        // The blocking dialog keeps the screen open until its negative button is pressed; the
        // screen finishes once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void configWithoutAppSettingStillOpensTheRootPage() throws Exception {
        // Even without the appSetting object, the bridge script is still evaluated first.
        MDMainActivity main = startWithConfig(c -> c.remove("appSetting"));
        assertTrue(Host.scripts(Host.rootWebview(main)).get(0).contains("var mdcallbacks"));
    }

    @Test
    public void bridgeScriptKeepsQuotesAndLineBreaksOfTheAppNameInItsString() throws Exception {
        // The name holds an apostrophe, double quotes and a newline, each of which a JS string
        // literal has to escape.
        String name = "Tom's \"Notes\"\n2";
        startWithConfig(c -> {
            try {
                c.getJSONObject("appInfo").put("appName", name);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        // loaded anew, so that the script is built from this start's config
        byte[] bytes;
        // The class file is read as a resource and defined in a child ClassLoader; defineClass
        // does not ask the parent first, so this makes a second copy of the class with its own
        // static fields.
        try (InputStream in = StartTest.class.getClassLoader().getResourceAsStream(
                JsBridgeScripts.class.getName().replace('.', '/') + ".class")) {
            bytes = in.readAllBytes();
        }
        Class<?> fresh = new ClassLoader(JsBridgeScripts.class.getClassLoader()) {
            Class<?> define() {
                return defineClass(JsBridgeScripts.class.getName(), bytes, 0, bytes.length);
            }
        }.define();
        // bridgeScript is a public static field, so it is read with a null owner.
        String script = (String) fresh.getField("bridgeScript").get(null);
        // The text between m.appName= and ;m.appVersion= is parsed back with JSONTokener, and the
        // result must equal the name character for character.
        int from = script.indexOf("m.appName=") + "m.appName=".length();
        assertEquals(name, new JSONTokener(script.substring(from, script.indexOf(";m.appVersion=", from))).nextValue());
    }

    @Test
    public void aDestroyedMainScreenLeavesNoWebviewForTheNextOne() throws Exception {
        Intent intent = Host.launch();
        // One main screen is set up on the intent and destroyed; the next one opened on the same
        // intent must get a WebView that has not been destroyed.
        Robolectric.buildActivity(MDMainActivity.class, intent).setup().destroy();
        MDMainActivity again = Host.openMain(intent);
        assertFalse(shadowOf(Host.rootWebview(again)).wasDestroyCalled());
    }

    @Test
    public void extractionMakesMissingFoldersAndKeepsEntriesInsideTheTarget() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzip");
        String path = target.getPath() + File.separator;
        // extract returns true and creates pages/sub for the file itself.
        assertTrue(new ZipExtractor().extract(zip("pages/sub/a.html"), path)); // no folder entries
        assertTrue(new File(target, "pages/sub/a.html").isFile());
        // An entry that climbs out with ../ fails the extraction and writes nothing beside the
        // target.
        assertFalse(new ZipExtractor().extract(zip("../outside.html"), path));
        assertFalse(new File(target.getParentFile(), "outside.html").exists());
    }

    private static InputStream zip(String entry) throws IOException {
        // Builds an archive with one entry holding a small HTML body; closing the ZipOutputStream
        // finishes the archive before its bytes are taken.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("<p>page</p>".getBytes(StandardCharsets.UTF_8));
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void releaseBuildShowsTheSignatureDialogWhenSignInfoDoesNotMatch() throws Exception {
        // With the config as shipped, the signature check fails on this start; the dialog's
        // negative button finishes the screen once the looper runs.
        MDMainActivity main = Host.start();
        AlertDialog dialog = shownDialog("应用验证签名失败");
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
    }
}
