/*
 * Keeps a single MyApplication, created lazily with the private constructor by getInstance, and
 * holds the TabHostActivity given to setTabActivity for getTabActivity. On a low-memory callback
 * it asks for garbage collection.
 */
package com.rensaza.csdb.sjzx.utils;

import android.app.Activity;
import android.app.Application;

import com.rensaza.csdb.sjzx.business.TabHostActivity;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	private List<Activity> activityList = new LinkedList<Activity>();
	private static MyApplication instance ;
	private MyApplication(){}
	public static MyApplication getInstance(){
		if(instance == null){
			instance = new MyApplication();
		}
		return instance;
	}
	
	private TabHostActivity tabHostActivity;
	public void setTabActivity(TabHostActivity tabQx){
		this.tabHostActivity = tabQx;
	}
	public TabHostActivity getTabActivity() {
		return tabHostActivity;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
}
