package com.eldevik.library.runDataInit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.eldevik.library.runData.Plan;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 数据库初始化类 将项目中数据库文件导入到系统中
 */
public class SqliteIniter
{
	public static final String PACKAGE_NAME = "com.eldevik.run";
	/**
	 * Prefixes "/data" to the data directory, so with the usual "/data" this gives
	 * "/data/data/com.eldevik.run".
	 */
	public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;
	public static final String DB_NAME = "Run.db";
	private static final int BUFFER_SIZE = 400000;


	/**
	 * 初始化，拷贝数据库至指定位置
	 * 
	 * @param context
	 *            上下文
	 */
	public static void initWecoachData(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("RunPref", Context.MODE_PRIVATE);
		boolean isFirstIn = pref.getBoolean("isFirstIn", true);
		// 是否为第一次进入，
		if (isFirstIn)
		{
			// The first-run flag is committed only after every copy succeeded, so a failed copy is
			// tried again on a later launch.
			SharedPreferences.Editor editor = pref.edit();
			boolean copied = true;

			// 将数据库拷贝至该文件夹中
			String dbDirPath = DB_PATH + "/databases";
			File dir = new File(dbDirPath);
			// mkdir creates only the last level, so the package directory must already exist.
			if (!dir.exists() && !dir.isDirectory())
			{
				dir.mkdir();
			}
			String databaseFilename = dbDirPath + "/" + DB_NAME;
			// Files already present are never overwritten.
			if (!(new File(databaseFilename)).exists()) // 拷贝至目的文件中
			{
				copied &= copyFile(context, SqliteIniter.DB_NAME, databaseFilename);
			}

			// 将百度语音合成文件拷贝至该目录
			String so_filename = "libbd_etts_speech_female.dat.so";
			String so_path = dbDirPath;
			// so_path is the same directory as dbDirPath, which was already created above.
			if (!(new File(so_path)).exists())
			{
				new File(so_path).mkdir();
			}
			String so_dat = so_path + "/" + so_filename;
			if (!(new File(so_dat)).exists())
			{
				copied &= copyFile(context, so_filename, so_dat);
			}

			String text_filename = "libbd_etts_text.dat.so";
			String text_path = dbDirPath;
			String text_dat = text_path + "/" + text_filename;
			if (!(new File(text_dat)).exists())
			{
				copied &= copyFile(context, text_filename, text_dat);
			}
			// 修改版本号
			int newVersion = 10003;
			editor.putBoolean("isFirstIn", !copied);
			editor.putInt("appVersion", newVersion);
			editor.commit();
		}
		else
		{
			// A missing version reads as 10000, and writing 10003 afterwards makes this reload run
			// at most once.
			int currentVersion = pref.getInt("appVersion", 10000);
			if (currentVersion == 10000)
			{
				// Existing plans are removed first, so afterwards the table holds only the plans
				// parsed from the file.
				Plan.deleteAll();
				String fileName = "Plan10003.json";
				String fileString = SqliteActivity.getFileString(fileName);
				SqliteBuilder.parsePlanJson(fileString);
				// 修改版本号
				currentVersion = 10003;
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("appVersion", currentVersion);
				editor.commit();
			}
		}

	}

	private static boolean copyFile(Context context, String fileSrc, String strOutFileName)
	{
		try (InputStream myInput = context.getResources().getAssets().open(fileSrc);
			FileOutputStream myOutput = new FileOutputStream(strOutFileName))
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			int length;
			// Copying stops when read returns 0 or -1. IO errors are printed and give false.
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}
			System.gc();
			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A partly written file would be kept as it is by the next launch's exists check.
			new File(strOutFileName).delete();
		}
		return false;
	}
}
