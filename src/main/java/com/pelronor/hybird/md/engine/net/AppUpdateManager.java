/*
 * Checks a remote JSON version descriptor and walks the user through updating the app. checkUpdate
 * queues a GET of checkUrl, and VersionCheckListener parses the body into latestVersion and calls
 * showUpdateDialog when needsUpdate agrees. Confirming either installs an APK already on disk
 * whose MD5 matches, or shows the progress dialog and queues a DownloadRequest into getApkFile;
 * that request's listeners update progressDialog and finally call installApk. The listener classes
 * read and write this object's package-private fields context, latestVersion, downloadTask and
 * progressDialog, so progressDialog must exist before a download is queued.
 */
package com.pelronor.hybird.md.engine.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.entity.MDVersion;
import com.pelronor.hybird.md.engine.util.SignatureUtil;
import com.pelronor.hybird.md.engine.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;

public class AppUpdateManager {
    Context context;
    MDVersion latestVersion;

    /**
     * Used only by buildVersionUrl as the prefix of per-app descriptor paths; checkUpdate does not
     * read it.
     */
    private final String uploadBaseUrl = "http://updates.example:9087/mdlife/file/mdCloud/User_Upload/";
    private final String versionFilePath = "AppVersion/Android/update.json";

    private String checkUrl = "http://updates.example:9087/update/LOADER_UPDATE/Android/update.json";
    private String apkFileName = "loader.apk";
    /**
     * Set by startDownload and read by the cancel listeners; it holds only the most recent
     * download.
     */
    DownloadRequest downloadTask;
    ProgressDialog progressDialog;
    public AppUpdateManager(Context context){
        this.context = context;
    }
    public AppUpdateManager(Context context, String checkUrl){
        this.context = context;
        this.checkUrl = checkUrl;
    }

    public AppUpdateManager(Context context, String checkUrl, String apkFileName) {
        this.context = context;
        this.checkUrl = checkUrl;
        this.apkFileName = apkFileName;
    }

    /**
     * Returns 0 when getPackageInfo fails, so any positive remote versionCode then counts as
     * newer.
     */
    private int getVersionCode(Context ctx) {
        PackageInfo pi = getPackageInfo(ctx);
        return pi != null ? pi.versionCode : 0;
    }

    /**
     * Hashes the whole file through a read-only memory map and returns the digest as hex, or null
     * on any exception; the stream is closed in every case.
     */
    private String computeMd5(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 reads the 16 digest bytes as a positive number; toString(16) gives
            // lowercase hex without leading zeros, so the result may be shorter than 32
            // characters.
            BigInteger bi = new BigInteger(1, md5.digest());
            return bi.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //安装apk
    void installApk(Context context, File file) {
        // The APK must carry the same signatures as the installed app; otherwise the file is
        // deleted, so the next confirm downloads again, and a download error toast is shown.
        if (!isSignedLikeInstalledApp(context, file)) {
            file.delete();
            Toast.makeText(context.getApplicationContext(), "下载出错", Toast.LENGTH_LONG).show();
            return;
        }

        // The installer is opened through a view intent with the APK MIME type; the new-task flag
        // is needed because the context may not be an Activity.
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Compares the archive's signing certificates with the running package's as sets, so order and
     * duplicates do not matter. An unparseable archive, an empty list on either side or any
     * exception gives false.
     */
    private boolean isSignedLikeInstalledApp(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //直接下载
    void startDownload(Context context, String downUrl) {
        // Downloads into the same path that needsDownload checks; the success and error listeners
        // dismiss progressDialog, so showProgressDialog must run first.
        final File file = getApkFile(context);
        downloadTask = new DownloadRequest(downUrl, file, new InstallAfterDownloadListener(this, context, file),
                new DownloadErrorListener(this), new DownloadProgressListener(this));

        RequestQueue.getInstance(context).add(downloadTask);
    }

    /**
     * Requires this app's own signature to pass isSignatureValid, and then either a higher remote
     * code or a different name. Example: installed 12 and 1.2, remote 12 and 1.2.1 gives true
     * through the name.
     */
    boolean needsUpdate(Context context, MDVersion version) {
        return isSignatureValid(context) && (version.versionCode > getVersionCode(this.context) ||
                !version.versionName.equals(getVersionName(context)));
    }

    /**
     * A forced update gets no cancel button and cannot be dismissed with back; touches outside
     * never dismiss either kind.
     */
    final void showUpdateDialog(Context context, MDVersion version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("发现版本");
        builder.setMessage(version.msg);
        if (!version.forceUpdate) {
            builder.setNegativeButton("取消", new DismissClickListener(this));
        }
        builder.setPositiveButton("确定", new DownloadConfirmListener(this, version));
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (version.forceUpdate) {
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    // Updates are only offered when the app carries the expected signature
    private boolean isSignatureValid(Context context) {
        String signature = SignatureUtil.getSignatureMd5(context);
        return "782428040ea0439acaf1fe39ae7cbdfe".equals(signature);
    }

    private String getVersionName(Context context) {
        PackageInfo pi = this.getPackageInfo(context);
        return pi != null ? pi.versionName : "";
    }

    /**
     * Returns false only when the file at getApkFile hashes to the descriptor's md5; a
     * non-matching or unreadable file is deleted before returning true.
     */
    final boolean needsDownload(Context context, MDVersion version) {
        File file = getApkFile(context);
        if (file.exists()) {
            String md5 = this.computeMd5(file);
            // Both hashes must be non-empty and the computed hex must end with version.md5 for the
            // existing file to be reused.
            if (!(TextUtils.isEmpty(md5) || TextUtils.isEmpty(version.md5))
                    && md5.endsWith(version.md5)) {
                return false;
            }
            file.delete();
        }
        return true;
    }

    final File getApkFile(Context context) {
        return new File(StorageUtil.getApkDir(context), apkFileName);
    }

    /**
     * Makes a new horizontal dialog on each call and stores it for the download listeners; its
     * single button, labelled cancel, stops the download through ProgressCancelListener.
     */
    final void showProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        //设置样式，点击外部不可取消
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);

        //设置取消按钮事件
        progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消", new ProgressCancelListener(this));
        progressDialog.show();
    }

    private PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public String getCheckUrl(){
        return this.checkUrl;
    }

    /**
     * Example: appId a1 and version 2.0 give uploadBaseUrl followed by
     * a1/2.0/AppVersion/Android/update.json; neither argument is encoded.
     */
    public String buildVersionUrl(String appId, String version){
        return uploadBaseUrl + appId + "/" + version + "/" + versionFilePath;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    /**
     * Failures go to SilentErrorListener and are ignored; dialogs opened later use this.context,
     * not the application context.
     */
    public void checkUpdate() {
        HttpRequest task = new HttpRequest(this.checkUrl, new VersionCheckListener(this),
                new SilentErrorListener(this));

        RequestQueue.getInstance(this.context.getApplicationContext()).add(task);
    }
}
