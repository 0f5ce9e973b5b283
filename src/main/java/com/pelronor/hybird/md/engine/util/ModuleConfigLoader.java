/*
 * Loads and caches two things for the engine: the app config, parsed with Gson from config.json,
 * and the module list, read from the raw resource named module. Each module becomes a javascript:
 * script that defines a global object, and each of its methods forwards the call to md.mdp with
 * the module name, method name and arguments. All results live in static fields, so each is read
 * once per process. loadModules must run before getModuleScripts, which iterates its list.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.text.TextUtils;

import com.sdcard.debug.widget.config.SdcardConfigDir;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.entity.ModuleInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleConfigLoader {

    /**
     * Set by loadModules and read by getModuleScripts; stays null until loadModules runs.
     */
    private static ArrayList<ModuleInfo> modules;
    private static ConfigInfo config;

    private static ArrayList<String> moduleScripts;

    /**
     * Source order: the SD card file when USE_SDCARD_CONFIG is set, else the assets file
     * widget/config.json when USE_ASSETS_CONFIG is set, else config.json in the internal widget
     * directory. Only a successful parse is cached. On any failure a new empty ConfigInfo is
     * returned, and the next call tries again.
     */
    public static ConfigInfo getConfig(Context context) {
        if (config != null) {
            return config;
        } else {
            try {
                InputStream in;
                if (EngineConstants.USE_SDCARD_CONFIG) {
                    File configFile = new File(SdcardConfigDir.getDir(), "config.json");
                    in = new FileInputStream(configFile);
                } else if (EngineConstants.USE_ASSETS_CONFIG) {
                    in = context.getAssets().open("widget/config.json");
                } else {
                    File configFile = new File(StorageUtil.getInternalWidgetDir(context), "config.json");
                    in = new FileInputStream(configFile);
                }
                String inString = readStreamAsString(in);
                config = MDGsonUtil.getInstance().fromJson(inString, ConfigInfo.class);
                return config;
            } catch (Exception e) {
                e.printStackTrace();
                return new ConfigInfo();
            }
        }
    }

    /**
     * Builds one script per loaded module on the first call and caches the list. loadModules must
     * have run first, since modules is iterated directly.
     */
    public static ArrayList<String> getModuleScripts() {
        if (moduleScripts == null) {
            moduleScripts = new ArrayList<String>();
            for (ModuleInfo module : modules) {
                moduleScripts.add(buildModuleScript(module));
            }
            return moduleScripts;
        } else {
            return moduleScripts;
        }
    }

    /**
     * Example: a module named ui with the single method alert gives
     * javascript:(function(window){var m = {};m.alert=function(){return
     * md.mdp('ui','alert',arguments)};window.ui= m;})(window). Names are inserted as they are,
     * without escaping.
     */
    private static String buildModuleScript(ModuleInfo module) {
        StringBuilder moduleScript = new StringBuilder();
        moduleScript.append("javascript:(function(window){");
        moduleScript.append("var m = {};");
        for (String method : module.methods) {
            moduleScript.append("m.")
                    .append(method)
                    .append("=function(){return md.mdp(");
            moduleScript.append("'").append(module.name).append("','")
                    .append(method).append("',arguments)};");
        }
        moduleScript.append("window.").append(module.name).append("= m;})(window)");
        return moduleScript.toString();
    }

    /**
     * Each JSON entry needs class, name and methods; global, launchClassMethod and syncMethods are
     * optional. A missing required key throws into the catch, which ends parsing. Entries already
     * added stay in the list, and because modules was assigned before parsing began, later calls
     * return that list without reading again.
     */
    public static ArrayList<ModuleInfo> loadModules(Context context) {
        if (modules != null) {
            return modules;
        } else {
            modules = new ArrayList<ModuleInfo>();
            try {
                InputStream in = context.getResources().openRawResource(
                        MDResourcesUtil.getResRawID("module"));
                String inString = readStreamAsString(in);
                // An empty resource leaves the list empty.
                if (!TextUtils.isEmpty(inString)) {
                    JSONArray jsonArray = new JSONArray(inString);
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ModuleInfo moduleInfo = new ModuleInfo();
                        moduleInfo.className = jsonObject.getString("class");
                        moduleInfo.name = jsonObject.getString("name");
                        JSONArray jsonmethods = jsonObject
                                .getJSONArray("methods");
                        int jlen = jsonmethods.length();
                        ArrayList<String> methods = new ArrayList<String>();
                        for (int j = 0; j < jlen; j++) {
                            methods.add(jsonmethods.getString(j));
                        }
                        moduleInfo.methods = methods;

                        if (jsonObject.has("global")) {
                            moduleInfo.global = jsonObject.getBoolean("global");
                        }
                        if (jsonObject.has("launchClassMethod")) {
                            moduleInfo.launchClassMethod = jsonObject.getString("launchClassMethod");
                        }

                        // 不异步请求的方法
                        if (jsonObject.has("syncMethods")) {
                            // Reuses the local variables for the second array. methods is rebound
                            // to a new list, so moduleInfo.methods keeps the first one.
                            jsonmethods = jsonObject
                                    .getJSONArray("syncMethods");
                            jlen = jsonmethods.length();
                            methods = new ArrayList<String>();
                            for (int j = 0; j < jlen; j++) {
                                methods.add(jsonmethods.getString(j));
                            }
                            moduleInfo.syncMethods = methods;
                        }

                        modules.add(moduleInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return modules;
        }
    }

    private static String readStreamAsString(InputStream in) throws IOException {
        int len = 0;
        byte[] buffer = new byte[4196];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Reads until read returns -1; the buffer size sets only the chunk size.
        while ((len = in.read(buffer)) > 0) {
            data.write(buffer, 0, len);
        }

        data.close();
        in.close();

        // Decodes as UTF-8 and removes every CRLF pair; a lone CR or LF character remains.
        return new String(data.toByteArray(), "utf-8").replaceAll("\r\n", "");
    }

}
