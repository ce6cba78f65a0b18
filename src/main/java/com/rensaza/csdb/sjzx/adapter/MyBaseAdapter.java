/*
 * Backs a list view with the rows held in list: count and item come straight from it, the row
 * position serves as the id, and every row view is built by the subclass's mygetView. clearData
 * and appendTop change the rows and then notify the view so it redraws.
 */
package com.rensaza.csdb.sjzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类：keeps the rows in list and lets subclasses build each row in mygetView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	protected List<T> list = new ArrayList<T>();

	public MyBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public abstract View mygetView(int position, View view, ViewGroup parent);

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mygetView(position, convertView, parent);
	}

	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Puts the rows at the top of the list; with clear, they replace what was there.
	 */
	public void appendTop(List<T> rows, boolean clear) {
		if (clear) {
			list.clear();
		}
		// With rows [a,b] and a list holding [c,d], the list becomes [a,b,c,d], and the new rows
		// keep their own order.
		list.addAll(0, rows);
		notifyDataSetChanged();
	}
}
