/*
 * Backs a single-choice list where each row shows the value under mapKey and a radio button. A
 * parallel list of Boolean flags, indexed by row position, holds which row is checked. The flags
 * are sized to the rows in the constructor and grow in getView when the data gets longer.
 * setchecked clears every flag and then sets at most one. The view is rebuilt from the layout on
 * every call, so the radio state always comes from the flags.
 */
package com.rensaza.csdb.sjzx.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;

import java.util.ArrayList;
import java.util.HashMap;

/*****************************************************************
 * 类名称 ：SingleSelectBgqListViewAdaper
 * 类功能描述  ：实现指标选择，以及其他元素界面的显示
 * 
 *****************************************************************/

public class SingleSelectBgqListViewAdaper extends SimpleAdapter{

	/**
	 * Context 获得当前的上下文
	 */
   private Context context;
   
   static String YES = "yes";
   static String NO = "no";
   
   protected String isMemory = "";
   
   protected SharedPreferences sp = null;
   
   /**
	 * LayoutInflater实例
	 */
   private LayoutInflater listContainer;
   
   /**
    * ListItems为当前主题，列表中，主题数据的集合
    */
   private ArrayList<HashMap<String, String>> listItems;
   /**
    * The map key whose value is used as each row's label.
    */
   private String mapKey;
   /**
    * One flag per row position; after setDataSource it can be shorter than the rows until getView
    * extends it.
    */
   private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();

   public SingleSelectBgqListViewAdaper(Context context, ArrayList<HashMap<String, String>> listItems,
			int resource, String[] from, int[] to, String mapKey) {
		super(context, listItems, resource, from, to);
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		// hasChecked was created empty just above, so only the else branch runs, adding one false
		// per row; listItems must already be assigned because getCount reads it.
		if(hasChecked.size() != 0)
		{
			for(int i = hasChecked.size() - 1; i < getCount(); ++i)
				hasChecked.add(false);
		}else
		{
			for(int i = 0; i < getCount(); i++)
				hasChecked.add(false);
		}

		this.mapKey = mapKey;
	}
   
   
   /**
    * Swaps the rows without refreshing the list and without resizing the flags.
    */
   public void setListItem(ArrayList<HashMap<String, String>> listItems){
	   
	   this.listItems = listItems;
   }
   
   public ArrayList<Boolean> getHasChecked(){

	   return hasChecked;
   }
   	@Override
   public int getCount() {
   
   	// The count comes from this class's listItems, not from SimpleAdapter's own copy of the list,
   	// so it follows setListItem and setDataSource.
   	return listItems.size();
   }

   @Override
   public Object getItem(int arg0) {
   
   	return null;
   }


   @Override
   public long getItemId(int arg0) {
   	return 0;
   }


   /*******************************************
    * getView
    * @see android.widget.SimpleAdapter#getView
    * @return ：View
    ******************************************/
   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
   	   final int selectID = position;
       //自定义视图，每次都重新加载list_item布局
       ZdListItemView  listItemView = new ZdListItemView();
       // Inflates a new row every time and ignores convertView, so no checked state carries over
       // from a recycled row.
       convertView = listContainer.inflate(R.layout.popupbgq, null);
       listItemView.bgq_mc_tv = convertView.findViewById(R.id.firstzd_mc);
       listItemView.firstzd_radioButton = convertView.findViewById(R.id.firstzd_radioButton);
	   listItemView.zd_list_item=convertView.findViewById(R.id.firstzd_list_item);
	   // The position is past the end of hasChecked, so false flags are appended up to it.
	   if(selectID+1 > hasChecked.size()){
		   listItemView.firstzd_radioButton.setChecked(false);
		   while(hasChecked.size() <= selectID) hasChecked.add(false);
	   }else{
		   // A false flag leaves the freshly inflated button untouched.
		   if(hasChecked.get(selectID)){
			   listItemView.firstzd_radioButton.setChecked(true);
		   }
	   }
       
       //设置控件集到convertView
       convertView.setTag(listItemView);


	 //读取图标名称
		String ztFileName = context.getResources().getString(R.string.zt_icon_sp);
		sp = context.getSharedPreferences(ztFileName, Context.MODE_PRIVATE);
		isMemory = sp.getString("isMemory", NO);
		if(sp != null && isMemory.equals(YES)){
			sp.getString(listItems.get(position).get(mapKey), "");
		}
 
       // The label is the row's value under mapKey, or empty text when the key is missing.
       listItemView.bgq_mc_tv.setText(listItems.get(position).get(mapKey));

       return convertView;
   }
	
	/**
	 * For example, flags [F, T, F] become [F, F, T] after setchecked(2); -1 only clears, and an
	 * index at or past the flags' size throws.
	 */
	public void setchecked(int checkedID){
		for(int i = 0; i < hasChecked.size(); i++){
			hasChecked.set(i,false);
		}
		if(checkedID != -1)
		{
			hasChecked.set(checkedID,true);
		}
	}
	/**
	 * Throws IndexOutOfBoundsException for a position whose flag has not been created yet.
	 */
	public boolean hasChecked(int checkedID){
		return hasChecked.get(checkedID);
	}
	
	
	public final class ZdListItemView{	
		
		public TextView   bgq_mc_tv;
    	public RadioButton   firstzd_radioButton;
    	public LinearLayout zd_list_item;
     }
	
	/**
	 * Replaces the rows and redraws, but the flags keep their old length and values, so a checked
	 * position stays checked for whatever row now sits there.
	 */
	public void setDataSource(ArrayList<HashMap<String, String>> list) {
		this.listItems = list;
		this.notifyDataSetChanged();
	}
}
