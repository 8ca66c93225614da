/*
 * On first launch, copies a bundled database and two data files from assets into the app's
 * database directory, tracking progress in the BikePref preferences. initWecoachData checks
 * isFirstIn, creates the directory if needed, and copies through copyFile each target that does
 * not exist yet. It then commits isFirstIn as false only when every attempted copy succeeded,
 * along with appVersion 10000. Later launches skip the copying.
 */
package com.eldevik.bikeDataInit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.eldevik.bike.BikeLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SqliteIniter {
    private static final int BUFFER_SIZE = 400000;
    public static final String DB_NAME = "Bike.db";
    public static final String PACKAGE_NAME = "com.eldevik.bike";
    /**
     * Environment.getDataDirectory() is normally "/data", which gives
     * "/data/data/com.eldevik.bike".
     */
    public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;

    public static void initWecoachData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("BikePref",
                Context.MODE_PRIVATE);
        // The flag is committed after the copies. If a copy fails, it is tried again on the next
        // launch.
        if (preferences.getBoolean("isFirstIn", true)) {
            // 程序第一次启动时，创建文件夹并将对应的数据库拷贝至应用数据目录
            SharedPreferences.Editor editor = preferences.edit();
            boolean copied = true;
            // 构建目录
            String dbdir = context.getDatabasePath(DB_NAME).getParent();
            File dbdirFile = new File(dbdir);
            // The inner isDirectory check only runs when nothing exists at the path; mkdir makes a
            // single level, so the parent of the database directory must already exist.
            if (!dbdirFile.exists()) {
                if (!dbdirFile.isDirectory()) {
                    dbdirFile.mkdir();
                }
            }
            //加载数据库
            String dbfile = dbdir + "/" + DB_NAME;
            // Existing files are never overwritten, so a database already on disk is kept even
            // while isFirstIn is still true.
            if (!new File(dbfile).exists()) {
                copied &= copyFile(context, DB_NAME, dbfile);
            }
            //准备合成文件目录
            String ttsFemaleFileName = "libbd_etts_speech_female.dat.so";
            // The data files share the database directory, so this exists check is already met
            // once the block above has created it.
            String ttsFileDir = dbdir;
            if (!new File(ttsFileDir).exists()) {
                new File(ttsFileDir).mkdir();
            }
            String ttsFemaleFile = ttsFileDir + "/" + ttsFemaleFileName;
            if (!new File(ttsFemaleFile).exists()) {
                copied &= copyFile(context, ttsFemaleFileName, ttsFemaleFile);
            }
            String ttsTextFileName = "libbd_etts_text.dat.so";
            String ttsTextFile = ttsFileDir + "/" + ttsTextFileName;
            if (!new File(ttsTextFile).exists()) {
                copied &= copyFile(context, ttsTextFileName, ttsTextFile);
            }
            //更新数据版本号
            int appVersion = 10000;
            // copied starts true and each &= can only clear it: database copied, first data file
            // failing and second copied gives false, so isFirstIn stays true. A file skipped
            // because it exists leaves copied unchanged.
            editor.putBoolean("isFirstIn", !copied);
            editor.putInt("appVersion", appVersion);
            // commit writes synchronously, so the flag is on disk before initWecoachData returns.
            editor.commit();
        } else {
            // 读取已保存的数据版本号
            int appVersion = preferences.getInt("appVersion", 10000);
            if (appVersion == 10000) {// 如果版本号等于程序设定的版本号，则说明已经是最新的版本，则不需要解压
            }
        }
    }

    /**
     * 将assets中的文件导出到目标路径
     *
     * @param fileNameAndroid 文件名
     * @param targetFile 目标文件
     * @return true when the whole file was written
     */
    private static boolean copyFile(Context context, String fileNameAndroid, String targetFile) {
        // try-with-resources closes both streams on every exit, output first, including after the
        // early return below.
        try (InputStream iS = context.getResources().getAssets()
                    .open(fileNameAndroid);
             FileOutputStream fS = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0; // 循环写出
            // A read of 0 or -1 ends the loop; a 1,000,000-byte asset needs at least three passes
            // with this buffer, such as 400000, 400000 and 200000.
            while ((count = iS.read(buffer)) > 0) {
                fS.write(buffer, 0, count);
            }
            System.gc();
            return true;
        } catch (FileNotFoundException e) {
            BikeLog.e("SqliteIniter", "File not found" + e);
            e.printStackTrace();
        } catch (IOException e) {
            BikeLog.e("SqliteIniter", "IO exception" + e);
            e.printStackTrace();
            // A partly written file would be kept as it is by the next launch's exists check.
            new File(targetFile).delete();
        }
        return false;
    }
}
