/*
 * Reports whether external storage is mounted and, if it is, gives its absolute path, through one
 * eagerly created shared instance.
 */
package com.elmeno.base.publico.util;

import android.os.Environment;

@Deprecated
public class SdCard {

	/**
	 * Get SDCard path
	 */
	public String getSdCardPath() {
		boolean exist = isAvailable();
		if (exist) {
			return Environment
					.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			// Any state other than MEDIA_MOUNTED, including a read-only mount, gives null, so
			// callers must check for it.
			return null;
		}
	}

	private static SdCard instance = new SdCard();

	private SdCard(){};

    public static SdCard getInstance() {
        return instance;
    }

	/**
	 * Judge whether the SDCard is loaded
	 */
	public boolean isAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
