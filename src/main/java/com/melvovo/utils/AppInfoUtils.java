/*
 * Reads entries from zip archives and hashes package signing certificates. The two zip helpers
 * walk the archive's entries in order. One collects the names of matching entries and the other
 * copies the bytes of a single entry, and both return an empty result on failure. The signing
 * helpers work as a chain: getSingInfo gets the certificates through getSignatures, hashes the
 * first one to lowercase hex with getSignatureString, and toSHA1 formats that hex as
 * colon-separated uppercase pairs.
 */
package com.melvovo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * @Description: 应用信息相关Util类（zip读取、签名获取）
 * 
 */
public class AppInfoUtils {
    /**
     * This is both the algorithm name passed to MessageDigest and the only resultType value that
     * getSingInfo acts on.
     */
    public static final String SHA1 = "SHA1";

    /**
     * 在Zip包中根据文件开头和扩展名得到文件名
     * 
     * @param zipFileString
     * @param startString
     * @param endString
     * @return 未查找到返回空字符串""
     */
    public static String GetFileName(String zipFileString, String startString,
            String endString) {
        // Each matching entry appends its name after the last slash, with no separator. With
        // "lib/" and ".so", the entries lib/arm/a.so and lib/x86/b.so give "a.sob.so". No match,
        // or a failure to open or read, leaves "".
        String outPathString = "";
        ByteArrayOutputStream streamTmp = null;
        try (ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(zipFileString)))) {
            streamTmp = new ByteArrayOutputStream();

            ZipEntry zipEntery;
            String szName = "";
            while ((zipEntery = inZip.getNextEntry()) != null) {
                szName = zipEntery.getName();
                if (szName.startsWith(startString) && szName.endsWith(endString)) {
                    // lastIndexOf returns -1 when there is no slash, so adding 1 keeps the whole
                    // name.
                    outPathString += szName.substring(szName.lastIndexOf("/") + 1 );
                }
                inZip.closeEntry();
            }
            streamTmp.close();
            return outPathString;
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
        return outPathString;
    }

    /**
     * 得到签名的基本方法
     * 
     * @param mSign
     * @param mAlgorithm
     * @return
     */

    public static String getSignatureString(Signature mSign, String mAlgorithm) {
        // The whole encoded certificate is hashed, so the result is a fingerprint of the full
        // certificate.
        byte[] cert = mSign.toByteArray();

        // This value is returned unchanged when the algorithm name is not supported.
        String str = "error!";
        try {

            MessageDigest md = MessageDigest.getInstance(mAlgorithm);
            if (md != null) {
                byte[] publicKey = md.digest(cert);
                StringBuilder hexString = new StringBuilder();
                for (int j = 0; j < publicKey.length; j++) {
                    // Adding 0x100 forces three hex digits, and substring(1, 3) keeps the last
                    // two, giving a zero-padded lowercase pair. Byte 0x0A gives "10a" and then
                    // "0a". Byte -1 masks to 0xff and gives "1ff" and then "ff".
                    String appendString = Integer.toHexString(0x0100
                            + (publicKey[j] & 0x00ff)).substring(1, 3);
                    hexString.append(appendString);
                }
                str = hexString.toString();

            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return str;

    }

    /**
     * Returns the package's certificates requested with GET_SIGNATURES, or null when no package
     * has this name.
     */
    public static Signature[] getSignatures(Context mcontext, String mPackageName) {
        Signature[] certSignature = null;
        try {
            PackageInfo packageInfo = mcontext.getPackageManager()
                    .getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);
            certSignature = packageInfo.signatures;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return certSignature;
    }

    /**
     * 获取指定签名信息
     * 
     * @param mcontext
     * @param pkgName
     * @param resultType
     *            "SHA1"
     * @return
     */
    public static String getSingInfo(Context mcontext, String pkgName,
            String resultType) {
        Signature mSignatureInfo[] = getSignatures(mcontext, pkgName);
        String signInfo = null;
        String infoTemp = null;
        // A missing package returns null here, before any hashing is done.
        if (mSignatureInfo == null) {
            return signInfo;
        }
        // Only the first certificate is hashed, and only when resultType equals "SHA1".
        for (int i = 0; i < mSignatureInfo.length; i++) {
            if (SHA1.equals(resultType)) {
                infoTemp = getSignatureString(mSignatureInfo[i], SHA1);
                break;
            }
        }

        signInfo = toSHA1(infoTemp);
        return signInfo;
    }

    /**
     * 读取Zip文件中的指定文件数据
     * 
     * @param zipFileString
     *            zip文件路径
     * @param bySourcec
     *            zip中的文件名
     * @return byte[]
     */
    public static byte[] getZipFileByte(String zipFileString, String bySourcec) {
        // The buffer is created outside the try, so the bytes copied before an exception are still
        // returned. A missing entry gives an empty array.
        ByteArrayOutputStream streamTmp = new ByteArrayOutputStream();

        try (ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(zipFileString)))) {
            ZipEntry zipEntery;
            String szName = "";
            while ((zipEntery = inZip.getNextEntry()) != null) {
                szName = zipEntery.getName();
                // Names must match exactly, including the folder path inside the archive.
                if (bySourcec.equals(szName)) {

                    int len;
                    byte[] buffer = new byte[1024];

                    // read returns -1 at the end of the current entry, so only this entry's bytes
                    // are copied.
                    while ((len = inZip.read(buffer)) != -1) {
                        streamTmp.write(buffer, 0, len);
                    }
                    break;
                }
                inZip.closeEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamTmp.toByteArray();
    }

    /**
     * 在字符串中加":"------>以便用于打印
     * 
     * @param str
     * @return
     */
    public static String toSHA1(String str) {
        // Groups the uppercased string into two-character pairs joined by colons, so "ab12cd"
        // becomes "AB:12:CD". A trailing odd character is dropped because the loop runs length / 2
        // times.
        String result = "";
        str = str.toUpperCase();
        for (int i = 0; i < str.length() / 2; i++) {
            result += str.substring(i * 2, (i + 1) * 2);
            if (i != str.length() / 2 - 1) {
                result += ":";
            }
        }
        return result;

    }
}
