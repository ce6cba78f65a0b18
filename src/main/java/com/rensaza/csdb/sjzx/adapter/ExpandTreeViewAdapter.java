/*
 * Turns a flat list of row maps into a two-level expandable list. Each group is a distinct
 * "theme_mc" value, and its children are the maps that carry that value. Groups appear in
 * first-seen order and children keep their input order. A group row shows the name, an arrow for
 * its expanded state, and a topic icon looked up in the SharedPreferences map written by
 * MainActivity. A child row shows its "zb_mc" text, and getSelected maps a group and child
 * position back to the row's id, name and group name.
 */
package com.rensaza.csdb.sjzx.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/************************************************************************
 * 类名称 ：ExpandTreeViewAdapter
 * 类功能描述  ：按主题名称分组显示指标的二级列表
 ************************************************************************/

public class ExpandTreeViewAdapter extends BaseExpandableListAdapter {

	static String YES = "yes";
	static String NO = "no";
	public static final String KEY_NAME = "theme_mc";
	public static final String CHILD_NAME = "zb_mc";
	public static final int DEFAULT_ITEM_COLOR = 0x00ffffff;

	/**
	 * Distinct group names; a name's index here is its group position.
	 */
	public List group = new ArrayList();
	/**
	 * Maps each group name to the list of row maps in that group.
	 */
	private Map child = new HashMap();

	private Context context;

	private LayoutInflater inflater;

	private LayoutInflater inflater1;

	/**
	 * Both selection indexes stay -1 until setSelectedIndexes is called.
	 */
	private int groupIndex = -1;

	private int childIndex = -1;
	protected SharedPreferences sp = null;

	protected String isMemory = "";
	public ExpandTreeViewAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater1 = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSelectedIndexes(int groupIndex, int childIndex) {
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
		notifyDataSetChanged();// 该方法使getGroupView(),getChildView()自动调用,参数会自动添上
	}

	/**
	 * Rebuilds both structures from scratch. For example, rows with theme_mc A, B, A give group
	 * [A, B], with A holding rows 0 and 2 and B holding row 1. Rows with a null theme all fall
	 * into one null-named group.
	 */
	public void setDataSource(List list) {
		group = new ArrayList();
		child = new HashMap();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			String key_name = (String) map.get(KEY_NAME);

			// indexOf is a linear scan, so the build time grows with the number of groups times
			// the number of rows.
			if (group.indexOf(key_name) == -1) {
				List temp = new ArrayList();
				temp.add(map);
				child.put(key_name, temp);

				group.add(key_name);
			} else
				((List) child.get(key_name)).add(map);

		}
		notifyDataSetChanged();
	}

	/**
	 * Returns {zb_id, zb_mc, group name}; positions outside the current data throw
	 * IndexOutOfBoundsException.
	 */
	public String[] getSelected(int groupPosition, int childPosition) {
		String key_name = (String) group.get(groupPosition);
		List list = (List) child.get(key_name);
		Map vo = (Map) list.get(childPosition);
		String[] args = { (String) vo.get("zb_id"), (String) vo.get(CHILD_NAME),
				key_name };
		return args;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the child position boxed as an Integer, not the row map.
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child id is 0, which is consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View myView;
		// A recycled row is reused, and its text is always overwritten below.
		if (convertView == null) {
			myView = inflater1.inflate(R.layout.child, null);
		} else {
			myView = convertView;
		}
		TextView textview = myView.findViewById(R.id.TextView001);
		String key_name = (String) group.get(groupPosition);
		textview.setText((String) ((Map) ((List) child.get(key_name))
				.get(childPosition)).get(CHILD_NAME));

		return myView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String key_name = (String) group.get(groupPosition);
		return ((List) child.get(key_name)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View myView;
		if (convertView == null) {
			myView = inflater.inflate(R.layout.secondzd, null);
		} else {
			myView = convertView;
		}
		TextView textview = myView.findViewById(R.id.TextView01);
		textview.setText((String) group.get(groupPosition));
		ImageView imageView = myView
				.findViewById(R.id.expand_image);
		if (isExpanded) {
			imageView.setImageResource(R.drawable.expandlist_icon_down);
		} else {
			imageView.setImageResource(R.drawable.expandlist_icon_right);
		}
		//设置图标
		ImageView ztIv = myView.findViewById(R.id.zt_image);
		String ztFileName = context.getResources().getString(R.string.zt_icon_sp);
		// The preferences are reopened and read each time a group row is drawn.
		sp = context.getSharedPreferences(ztFileName, Context.MODE_PRIVATE);
		isMemory = sp.getString("isMemory", NO);
		// The icon is set only once MainActivity has stored the map; otherwise the image view
		// keeps what the layout or the recycled row last showed.
		if(sp != null && isMemory.equals(YES)){
			String imgname = sp.getString((String)group.get(groupPosition), "");
			int imgid;
			// A group name with no stored icon, or a blank one, falls back to the drawable named
			// "zt_dqsczz".
			if(imgname.trim().equals("")){
				imgid = context.getResources().getIdentifier("zt_dqsczz", "drawable", "com.rensaza.csdb.sjzx");  
			}else{
				imgid = context.getResources().getIdentifier(imgname, "drawable", "com.rensaza.csdb.sjzx");  
			}
			
			ztIv.setImageResource(imgid);
		}
		
		return myView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
