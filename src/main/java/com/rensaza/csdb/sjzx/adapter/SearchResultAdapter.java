package com.rensaza.csdb.sjzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************
 * 类名称：SearchResultAdapter
 * 类功能描述：显示指标搜索结果的列表
 **********************************************************************/

public class SearchResultAdapter extends BaseAdapter{

	/**
	 * JSONArray数组为自己构建的数据源
	 */
	private JSONArray searchResult;
	
	private LayoutInflater mInflater;
	
	private Context context;
	
	public SearchResultAdapter(Context context){
		
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the data source; this method does not call notifyDataSetChanged itself.
	 */
	public void buildData(JSONArray originalDataArray){
		
		// A null or empty result becomes a one-row array holding the "no result" text, so getCount
		// returns 1 and the list shows a message instead of nothing.
		if (originalDataArray == null || originalDataArray.length() == 0) {
			searchResult = new JSONArray();
			JSONObject rowData = new JSONObject();
			try {
				rowData.put("indicatrixName", context.getResources().getString(R.string.search_no_result));
			} catch (Exception e) {
				e.printStackTrace();
			}
			searchResult.put(rowData);
		} else {
			// The caller's array is stored itself, not copied, so later changes to it show up in
			// the list.
			searchResult = originalDataArray;
		}
	}
	
	public void clearSearchResult(){
		searchResult = null;
	}
	
	@Override
	public int getCount() {
		
		// The count is 0 before the first buildData and after clearSearchResult.
		return searchResult == null ? 0 : searchResult.length();
	}

	@Override
	public Object getItem(int position) {
		
		JSONObject item = null;
		// Positions at or past the end, or a cleared source, give null instead of throwing.
		if (searchResult != null && position < searchResult.length()) {
			try {
				item = searchResult.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// The holder is created once per inflated row and is reused through the view tag when the
		// row is recycled.
		if(convertView == null){
			
			convertView = mInflater.inflate(R.layout.search_result_list_item, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.indicatrixName = convertView.findViewById(R.id.indicatrixName);
			convertView.setTag(viewHolder);
		}else{
			
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		try {
			// Strips every whitespace character, so "A B\nC" is shown as "ABC"; a row without
			// "indicatrixName" is only logged and keeps its recycled text.
			String indicatrixMc = searchResult.getJSONObject(position).getString("indicatrixName").replaceAll("\\s", "");
			viewHolder.indicatrixName.setText(indicatrixMc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder{
		
		TextView indicatrixName;
	}
}
