/*
 * Shows a list of string maps as rows of name and address text taken from the "cname" and
 * "caddress" keys, using the ssml_item layout. Each row view is inflated once and its text views
 * are cached in a ZdListItemView kept as the view's tag, so recycled rows are only refilled. The
 * row count and row contents follow listItems. That list can be swapped by setListItem, which does
 * not refresh, or by setDataSource, which does.
 */
package com.rensaza.csdb.sjzx.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 实有市场daper类
 * 
 * 
 */
public class SsmlListViewAdaper extends SimpleAdapter {

	static String YES = "yes";
	static String NO = "no";

	protected SharedPreferences sp = null;

	protected String isMemory = "";

	private LayoutInflater listContainer;

	private ArrayList<HashMap<String, String>> listItems;

	/**
	 * The same list object goes to the superclass and to listItems; once listItems is replaced,
	 * getCount and getView follow the new list.
	 */
	public SsmlListViewAdaper(Context context,
			ArrayList<HashMap<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		listContainer = LayoutInflater.from(context);
		listItems = data;

	}

	/**
	 * Swaps the backing list without notifying observers, so rows on screen change only at the
	 * next refresh; setDataSource also refreshes.
	 */
	public void setListItem(ArrayList<HashMap<String, String>> listItem) {
		this.listItems = listItem;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ZdListItemView listItemView = null;
		// A new row inflates the layout and caches both text views in a holder set as its tag; a
		// recycled row reuses that holder and skips findViewById.
		if (convertView == null) {
			listItemView = new ZdListItemView();
			convertView = listContainer.inflate(R.layout.ssml_item, null);
			listItemView.cname_tv = convertView
					.findViewById(R.id.cadmc_tv);

			listItemView.caddress_tv = convertView
					.findViewById(R.id.caddress_tv);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ZdListItemView) convertView.getTag();
		}
		// Both fields are overwritten on every bind, so a recycled row never keeps the previous
		// item's text; a missing key gives null from the map.
		listItemView.cname_tv.setText(listItems.get(position).get("cname"));
		listItemView.caddress_tv.setText(listItems.get(position)
				.get("caddress"));
		return convertView;
	}

	public final class ZdListItemView {
		public TextView cname_tv;
		public TextView caddress_tv;
		public LinearLayout zd_list_item;
	}

	public void setDataSource(ArrayList<HashMap<String, String>> listItems) {
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the held list in place, which is the same object last passed in, and does not notify
	 * observers.
	 */
	public void clearSearchResult() {
		this.listItems.clear();
	}
}
