/*
 * Reads identity data for the running app from the package manager. It fingerprints the first
 * signing certificate, either as a colon-separated upper-case SHA-1 of its X.509 encoding or as a
 * lower-case MD5 hex of its raw bytes, and reads the MD_APPKEY manifest meta-data. Failures print
 * a stack trace and give null, except in md5Hex, which returns an empty string, and getAppKey,
 * which keeps its default.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

/**
 * 获取apk签名的
 */

public class SignatureUtil {

    private static final String APP_KEY_NAME = "MD_APPKEY";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String md5Hex(byte[] content) {
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(content);
            byte[] byteDigest = digest.digest();
            // Each byte is masked to 0..255 and padded to two digits, so 0x0A becomes "0a" and
            // 0xF3 "f3", for 32 lower-case characters in all.
            for (int i = 0; i < byteDigest.length; i++) {
                if (Integer.toHexString(0xFF & byteDigest[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteDigest[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteDigest[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    public static String getSignatureSha1(Context context) {
        String sig = null;
        try {
            Signature signature = getSignature(context);
            sig = certToSha1(signature.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig;
    }

    private static String certToSha1(byte[] cert) {
        String hexString = null;

        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

            // Parses the signature bytes as an X.509 certificate and hashes its encoded form;
            // bytes that are not a certificate throw and give null.
            X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert));

            byte[] rawCert = x509Cert.getEncoded();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digestValue = md.digest(rawCert);
            hexString = toColonHex(digestValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hexString;
    }

    public static String getSignatureMd5(Context context) {
        String signatureMd5 = null;
        try {
            Signature signature = getSignature(context);
            signatureMd5 = md5Hex(signature.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatureMd5;
    }

    private static String toColonHex(byte[] buf) {
        StringBuilder result = new StringBuilder(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            // toHexString sign-extends negative bytes, so (byte)0xAB gives "ffffffab" and only its
            // last two characters are kept; 0x05 gives "5", which is padded to "05".
            String s = Integer.toHexString(buf[i]);
            int l = s.length();
            if (l == 1) {
                s = "0" + s;
            }
            if (l > 2) {
                s = s.substring(l - 2, l);
            }
            result.append(s.toUpperCase(Locale.getDefault()));
            // Colons go only between bytes, giving 20 pairs and 19 colons for a SHA-1 digest.
            if (i < buf.length - 1) {
                result.append(':');
            }
        }
        return result.toString();
    }

    public static String getAppKey(Context ctx) {
        String appkey = "YOUR_MD_APPKEY";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            // A manifest without meta-data throws on the next line and keeps the default.
            // Meta-data lacking MD_APPKEY returns null instead, because getString does not throw.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            appkey = appInfo.metaData.getString(APP_KEY_NAME);
        } catch (Exception e) {
            // 读取失败时使用默认值
        }
        return appkey;
    }

    private static Signature getSignature(Context context) throws PackageManager.NameNotFoundException {
        String packageName = SignatureUtil.getPackageName(context);
        PackageInfo pis = context.getPackageManager().getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES);
        // Only the first signer is used. A package name lookup failure propagates to the public
        // callers, which turn it into null.
        Signature signature = pis.signatures[0];
        return signature;
    }

}
