package com.rensaza.csdb.sjzx.utils.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * 收藏指标数据访问. TODO: issue 9.
 */
public class SczbDao {
	public SczbDao(Context context) {
	}

	public ArrayList<Map<String, String>> getDataCount(String[] args) {
		return new ArrayList<Map<String, String>>();
	}

	public void savaDataToDb(ArrayList<String> args) {
	}
}
