/*
 * Wraps one private SharedPreferences file and the app resources, reading keys, the default value
 * and the separator from string resources on each call. Every stored value is a string, and a
 * missing key reads back as DEFAULT_VALUE, which the other methods treat as not set. The current
 * district is stored as its index into sjqxList, so both its name and its region id are looked up
 * by that index.
 */
package com.rensaza.csdb.sjzx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.rensaza.csdb.sjzx.R;

/**
 * 市辖区设置的本地存储：chosen districts, the current district and the region ids, in the
 * preferences file named by MY_PRIVATE. A district is named by its index in array sjqxList, as
 * text.
 */
public class MySharedPreferences {

	private SharedPreferences sp;
	private Resources res;

	public MySharedPreferences(Context context) {
		res = context.getResources();
		sp = context.getSharedPreferences(res.getString(R.string.MY_PRIVATE),
				Context.MODE_PRIVATE);
	}

	public String[] getSjqxArr() {
		return res.getStringArray(R.array.sjqxList);
	}

	public String getDefValue() {
		return res.getString(R.string.DEFAULT_VALUE);
	}

	public String getSplitFlag() {
		return res.getString(R.string.SPLIT_QXLIST);
	}

	public String getSelectedQxs() {
		return get(res.getString(R.string.SELECTED_QXLIST_KEY));
	}

	public void setSelectedQxs(String selectedQxs) {
		put(res.getString(R.string.SELECTED_QXLIST_KEY), selectedQxs);
	}

	public String getCurrentQx() {
		return get(res.getString(R.string.CURRENT_QX));
	}

	public void setCurrentQx(String currentQx) {
		put(res.getString(R.string.CURRENT_QX), currentQx);
	}

	/** The current district's name; null while no district is current. */
	public String getcurrentRegionName() {
		int index = currentIndex();
		// With the current value "3", the name returned is sjqxList[3].
		return index < 0 ? null : getSjqxArr()[index];
	}

	/**
	 * The current district's region id from the region list the data server gave; null while no
	 * district is current or the list is not there yet.
	 */
	public String getcurrentRegionId() {
		int index = currentIndex();
		String[] ids = getRegionIds();
		// String.split drops trailing empty strings, so when the last districts have no id the
		// array is shorter than sjqxList, and this length check returns null for them.
		if (index < 0 || ids == null || index >= ids.length) {
			return null;
		}
		return ids[index];
	}

	/** The region ids of the districts of sjqxList, in its order; null before the download. */
	public String[] getRegionIds() {
		String ids = get(res.getString(R.string.check_download_region_data));
		return ids.equals(getDefValue()) ? null : ids.split(getSplitFlag());
	}

	public void setRegionIds(String ids) {
		put(res.getString(R.string.check_download_region_data), ids);
	}

	private int currentIndex() {
		String currentQx = getCurrentQx();
		// Integer.parseInt throws on a stored value that is neither the default nor a number.
		return currentQx.equals(getDefValue()) ? -1 : Integer.parseInt(currentQx);
	}

	public void put(String key, String value) {
		// commit writes the file before it returns.
		sp.edit().putString(key, value).commit();
	}

	public String get(String key) {
		// A key never written reads as DEFAULT_VALUE, never null.
		return sp.getString(key, getDefValue());
	}

	// 定位相关（QueryZxfbActivity）
	public String getGPSDataFlag() {
		return res.getString(R.string.gps_data);
	}

	public String getGPSThreadFlag() {
		return res.getString(R.string.gps_thread);
	}

	public String getGPSDialogMsgContent() {
		return res.getString(R.string.gps_progressdialog_message);
	}

	public String getGPSDialogTitleContent() {
		return res.getString(R.string.gps_progressdialog_title);
	}

	public String getcheckNetContent() {
		return res.getString(R.string.checkNet);
	}

	public void setGPSAddress(String address) {
		put(res.getString(R.string.gps_address), address);
	}
}
