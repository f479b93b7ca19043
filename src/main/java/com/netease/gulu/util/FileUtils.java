/*
 * Static helpers for building URIs other apps can open, checking a file against an expected MD5
 * digest, and deleting files or directory trees. checkMd5 hashes the file through getFileMd5,
 * which memory-maps the whole file and formats the digest as lowercase hex. Any failure while
 * hashing becomes a null digest, and so a false check rather than an exception.
 */
package com.netease.gulu.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileUtils {

    public static Uri getFileUri(Context context, File file) {
        if (file == null || context == null) {
            return null;
        }
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = null;
            try {
                apkUri = FileProvider.getUriForFile(context, "com.netease.gulu.fileprovider", file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            apkUri = Uri.fromFile(file);
        }
        return apkUri;
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();

    }

    public static boolean checkMd5(String md5, String filePath) {
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(filePath)) {
            return false;
        }

        boolean status = false;
        String md5File = getFileMd5(new File(filePath));
        Log.i("FileUtils", "param md5:" + md5 + ",file md5:" + md5File);
        // The comparison ignores case, so an uppercase expected digest matches the lowercase hex
        // from getFileMd5; a null file digest never matches.
        if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(md5File)) {
            status = true;
        }
        return status;
    }

    public static String getFileMd5(File file) {
        if (file != null && file.exists()) {

            FileInputStream in = null;
            try {

                in = new FileInputStream(file);
                // Maps the full file length read-only, so the whole file is fed to the digest in a
                // single update call.
                MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                        file.length());
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.reset();
                md5.update(byteBuffer);
                byte[] bytes = md5.digest();

                // 转换为16进制的string
                StringBuilder sbStringBuilder = new StringBuilder();
                for (byte newByte : bytes) {
                    // Masking with 0xFF turns a negative byte into 0..255, and one-digit results
                    // are zero-padded so each byte gives two characters; e.g. 0x0A becomes "0a",
                    // and the MD5 result is always 32 characters.
                    String hex = Integer.toHexString(0xFF & newByte);
                    if (hex.length() == 1) {
                        sbStringBuilder.append("0").append(hex);
                    } else {
                        sbStringBuilder.append(hex);
                    }
                }
                return sbStringBuilder.toString();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Depth-first: children are removed before their parent because File.delete fails on a
     * non-empty directory, and the result of each delete is ignored.
     */
    public static void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            File[] sub = file.listFiles();
            if (sub != null) {
                for (File f : sub) {
                    if (f != null) {
                        if (f.isDirectory()) {
                            deleteRecursively(f);
                        } else {
                            f.delete();
                        }
                    }
                }
            }
            file.delete();
        }
    }
}
