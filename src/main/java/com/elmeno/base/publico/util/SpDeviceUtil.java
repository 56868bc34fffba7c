/*
 * Keeps a device id array under one key of the "device_cache" preference file. The array is
 * serialized and then stored through the inherited encrypted setter, and a read reverses both
 * steps.
 */
package com.elmeno.base.publico.util;

import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvSpUtil;

public class SpDeviceUtil extends QvSpUtil {

	private static final String KEY_DEVICE_LIST = "dev_list";

	private SpDeviceUtil() {}

	public static SpDeviceUtil getInstance() {
		return SingletonHolder.instance;
	}

	public void setDeviceList(String[] deviceList){
		setEncryptValue(KEY_DEVICE_LIST, serialize(deviceList));
	}

	public String[] getDeviceList() {
		String[] list = null;
		try {
			list = (String[]) deSerialize(getEncryptValue(KEY_DEVICE_LIST));
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}

		// Null when decoding or deserializing fails or the stored object is not a String[]; the
		// exception is logged, not rethrown.
		return list;
	}

	@Override
	protected String getSharePreferencesName() {
		return "device_cache";
	}

	private static class SingletonHolder {
		private static final SpDeviceUtil instance = new SpDeviceUtil();
	}

}
