/*
 * Turns paths passed in by pages into loadable URLs. Paths with the fs prefix become file URLs
 * under app storage, and paths with the wgt prefix become URLs under the current widget root. Any
 * other scheme passes through, and the rest are resolved against the calling page's URL, with .
 * and .. segments collapsed. The EngineConstants flags choose where the widget root lives: the
 * sdcard config directory, the internal widget directory or assets/widget.
 */
package com.pelronor.hybird.md.engine.util;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.sdcard.debug.widget.config.SdcardConfigDir;

import java.io.File;
import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * 页面路径解析：fs://（应用存储目录）、wgt://（当前使用的widget目录）、带协议的URL及相对路径
 */
public class PathUtil {

    public static final String URL_PREFIX = "file://";

    /** 当前使用的widget根目录的URL，以 / 结尾 */
    public static final String BASE_URL_PREFIX = getWidgetRootUrl();

    private static final String ASSETS_WIDGET_URL = "file:///android_asset/widget/";

    /**
     * Matches a leading URI scheme such as http: or data:, so absolute URLs are left untouched.
     */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*:");

    private static File getWidgetDir() {
        // When both flags are set, the sdcard directory takes priority over the internal one.
        if (EngineConstants.USE_SDCARD_CONFIG) {
            return SdcardConfigDir.getDir();
        }
        return StorageUtil.getInternalWidgetDir(MDApplication.getContext());
    }

    private static String getWidgetRootUrl() {
        if (!EngineConstants.USE_SDCARD_CONFIG && EngineConstants.USE_ASSETS_CONFIG) {
            return ASSETS_WIDGET_URL;
        }
        return URL_PREFIX + getWidgetDir().getAbsolutePath() + "/";
    }

    /**
     * 把页面给出的路径解析为可加载的URL：fs:// 与 wgt:// 转为文件URL，带协议的URL不变，
     * 相对路径相对调用页面所在目录（base 为空时相对widget根目录）
     */
    public static String resolvePath(String path, String base) {
        if (MDTextUtil.isEmpty(path)) {
            return path;
        }
        // The fs and wgt prefixes are tested before the general scheme check, because their fs:
        // and wgt: schemes would match it and pass through unchanged.
        if (path.startsWith(MDModlueUtil.URL_FILE_SECUREME)) {
            return URL_PREFIX + MDModlueUtil.getRealFsPath(path, MDApplication.getContext());
        }
        if (path.startsWith(MDModlueUtil.URL_WIDGET_SECUREME)) {
            return getWidgetRootUrl() + path.substring(MDModlueUtil.URL_WIDGET_SECUREME.length());
        }
        if (SCHEME.matcher(path).find()) {
            return path;
        }
        return resolveRelative(MDTextUtil.isEmpty(base) ? getWidgetRootUrl() : base, path);
    }

    /**
     * fs://a/b -> a/b
     */
    public static String getFsRelativePath(String fsPath) {
        if (fsPath.startsWith(MDModlueUtil.URL_FILE_SECUREME)) {
            return fsPath.substring(MDModlueUtil.URL_FILE_SECUREME.length());
        }
        return fsPath;
    }

    /**
     * wgt://a/b -> 当前widget目录中 a/b 的真实路径；使用assets配置时为相对 assets/widget 的 a/b
     */
    public static String getWgtRelativePath(String wgtPath) {
        String relativePath = wgtPath;
        if (wgtPath.startsWith(MDModlueUtil.URL_WIDGET_SECUREME)) {
            relativePath = wgtPath.substring(MDModlueUtil.URL_WIDGET_SECUREME.length());
        }
        if (EngineConstants.USE_ASSETS_CONFIG) {
            return relativePath;
        }
        return new File(getWidgetDir(), relativePath).getAbsolutePath();
    }

    /**
     * 相对 baseUrl 所在目录解析 path，并处理其中的 . 与 ..
     */
    private static String resolveRelative(String baseUrl, String path) {
        // The root keeps the scheme and authority up to the first slash after ://. A base with no
        // such slash, or with one only after ? or #, uses / as its path. A base without :// is
        // treated as path only, with an empty root.
        int end = indexOfQuery(baseUrl);
        int schemeEnd = baseUrl.indexOf("://");
        int pathStart = schemeEnd < 0 ? 0 : baseUrl.indexOf('/', schemeEnd + 3);
        String root;
        String basePath;
        if (pathStart < 0 || pathStart > end) {
            root = baseUrl.substring(0, end);
            basePath = "/";
        } else {
            root = baseUrl.substring(0, pathStart);
            basePath = baseUrl.substring(pathStart, end);
        }
        String fullPath = path.startsWith("/") ? path
                : basePath.substring(0, basePath.lastIndexOf('/') + 1) + path;
        return root + normalize(fullPath);
    }

    /**
     * Returns the index of whichever of ? or # comes first, or the string length when neither
     * appears.
     */
    private static int indexOfQuery(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return end;
    }

    private static String normalize(String path) {
        int end = indexOfQuery(path);
        // The -1 limit keeps trailing empty strings, so a trailing slash survives. Index 0, the
        // text before the leading slash, is skipped.
        String[] segments = path.substring(0, end).split("/", -1);
        LinkedList<String> result = new LinkedList<String>();
        for (int i = 1; i < segments.length; i++) {
            String segment = segments[i];
            boolean last = i == segments.length - 1;
            if (segment.equals(".") || segment.equals("..")) {
                // A .. at the root is dropped rather than climbing above it. A final . or ..
                // leaves a trailing slash, so /a/b/.. becomes /a/.
                if (segment.equals("..") && !result.isEmpty()) {
                    result.removeLast();
                }
                if (last) {
                    result.add("");
                }
            } else {
                result.add(segment);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String segment : result) {
            builder.append('/').append(segment);
        }
        // A path that collapses to nothing, such as /.., yields /.
        if (builder.length() == 0) {
            builder.append('/');
        }
        // The query and fragment of the path are reattached unchanged.
        return builder.append(path.substring(end)).toString();
    }
}
