package com.renlevel.jobqa.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * The external storage ("SD card") that the videos are kept on.
 */
public class CardUtils {

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free bytes on the card, or -1 when the card can't tell.
	 */
	public static long getAvailableBytesOnSDCard() {
		long result = -1;
		if (isSDCardAvailable()) {
			try {
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				result = stat.getAvailableBytes();
			} catch (IllegalArgumentException e) {
				result = -1;
			}
		}
		return result;
	}
}
