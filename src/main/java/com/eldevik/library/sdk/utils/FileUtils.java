/*
 * Reads, writes and deletes files in the app's private files directory by plain name; reads and
 * writes cover the whole file, as UTF-8 text.
 */
package com.eldevik.library.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Ride files, kept in the app's private storage under the names callers give.
 */
public class FileUtils {
    /**
     * @return the file's content, or null when the file is absent
     */
    public static String readFile(String name, Context context) throws IOException {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            // An absent file gives null, unlike an existing empty one, so callers can tell the two
            // apart.
            return null;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The whole file is collected in memory in 4 KB chunks before decoding, so a
            // multi-byte character split across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void saveToFile(String content, String name, Context context) throws IOException {
        // openFileOutput writes into the same files directory readFile looks in and, without
        // MODE_APPEND, replaces any earlier content.
        FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void deleteFile(Context context, String name) {
        context.deleteFile(name);
    }

    public static void deleteAllFiles(Context context) {
        // Removes every file in that directory, whatever wrote it.
        for (String name : context.fileList()) {
            context.deleteFile(name);
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getParentPath(Context context) {
        return context.getFilesDir().getParent();
    }
}
