package com.garvalin.mobilejet.selectpic;

import android.graphics.Bitmap;

import com.garvalin.mobilejet.utils.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片的临时目录
 */
public class FileUtils {
	public static String SDPATH = AppContext.APP_FILE + "formats/";

	/**
	 * 以 JPEG 存为 SDPATH/picName.jpg
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, picName + ".jpg");
		FileOutputStream out = null;
		boolean ok = false;
		try {
			out = new FileOutputStream(file);
			ok = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			ok = false;
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ok = false;
					e.printStackTrace();
				}
			}
			if (!ok) {
				file.delete();
			}
		}
	}

	public static void deleteDir() {
		File dir = new File(SDPATH);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
