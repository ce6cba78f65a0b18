/*
 * Lists favourite-style rows, each showing a "ZB_MC" name and a "THEME_MC" name. Each row also has
 * a selection icon and radio state, driven by a parallel Boolean flag list indexed by position.
 * showRadio switches every row between the selection icon and the other image at R.id.XXXXX.
 * setchecked makes at most one row selected. checkedChange flips a single flag, so several rows
 * can be selected through it, and setAllUnChecked clears them all. Rows are inflated fresh in
 * getView, so the displayed state always comes from the flags.
 */
package com.rensaza.csdb.sjzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;

import java.util.ArrayList;
import java.util.Map;

/*****************************************************************
 * 类名称 ：SingleSelectScListViewAdapter
 * 类功能描述  ：实现指标选择，以及其他元素界面的显示
 * 
 *****************************************************************/

public class SingleSelectScListViewAdapter extends SimpleAdapter{
	


	/**
	 * Context 获得当前的上下文
	 */
   private Context context;
   
   /**
	 * LayoutInflater实例
	 */
   private LayoutInflater listContainer;
   
   /**
    * ListItems为当前主题，列表中，主题数据的集合
    */
   private ArrayList<Map<String, String>> listItems;
   private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();
   /**
    * Read on every getView; changing it takes effect only once the list is redrawn.
    */
   public boolean showRadio = false;


	public SingleSelectScListViewAdapter(Context context, ArrayList<Map<String, String>> listItems,
			int resource, String[] from, int[] to) {
		super(context, listItems, resource, from, to);
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		// The flag list is empty at this point, so the else branch adds one false per row;
		// listItems is assigned first because getCount reads it.
		if(hasChecked.size() != 0)
		{
			for(int i = hasChecked.size() - 1; i < getCount(); ++i)
				hasChecked.add(false);
		}else
		{
			for(int i = 0; i < getCount(); i++)
				hasChecked.add(false);
		}
	}
   
   
   /**
    * Swaps the rows without refreshing the list or resizing the flags.
    */
   public void setListItem(ArrayList<Map<String, String>> listItems){
	   
	   this.listItems = listItems;
   }
   
   public ArrayList<Boolean> getHasChecked(){

	   return hasChecked;
   }
   	@Override
   public int getCount() {
   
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
       //自定义视图
       ZdListItemView  listItemView = new ZdListItemView();
       //获取list_item布局文件的视图
	   convertView = listContainer.inflate(R.layout.sclist_item, null);
	   // Each call inflates sclist_item anew, so state shown by an earlier row never leaks into
	   // this one.
	   listItemView.zb_mc = convertView.findViewById(R.id.sczb_mc);
	   listItemView.theme_xzqh_mc = convertView.findViewById(R.id.sc_zd1);
	   listItemView.zb_radioButton = convertView.findViewById(R.id.sc_radioButton);
	   ImageView iv=convertView.findViewById(R.id.XXXXX);
	   ImageView select_iv=convertView.findViewById(R.id.selectIcon);
	   listItemView.zb_list_item=convertView.findViewById(R.id.sc_list_item);
	   //获取一行的值
	   String zbmc = listItems.get(position).get("ZB_MC");
	   String themeMc =listItems.get(position).get("THEME_MC");
	   
	   // A missing "ZB_MC" or "THEME_MC" key gives empty text.
	   listItemView.zb_mc.setText(zbmc);
	   listItemView.theme_xzqh_mc.setText(themeMc);
	   // The position is past the end of hasChecked: the row is shown unselected and false flags
	   // are appended up to it.
	   if(selectID+1 > hasChecked.size()){
		   listItemView.zb_radioButton.setChecked(false);
		   select_iv.setImageResource(R.drawable.btn_unselect);
		   while(hasChecked.size() <= selectID) hasChecked.add(false);
	   }else{
		   // Only a true flag swaps in btn_select and checks the radio; a false flag leaves the
		   // new row as the layout defines it.
		   if(hasChecked.get(selectID)){
			   select_iv.setImageResource(R.drawable.btn_select);//设置选中图标
			   listItemView.zb_radioButton.setChecked(true);
		   }
	   }
	   
	   // true shows the selection icon and hides the other image; false does the reverse, for
	   // every row alike.
	   if(showRadio){
	   select_iv.setVisibility(View.VISIBLE);
	   iv.setVisibility(View.GONE);}
	   else{
		   select_iv.setVisibility(View.GONE);
		   iv.setVisibility(View.VISIBLE); }
	   //设置控件集到convertView
	   convertView.setTag(listItemView);

       return convertView;
   }
	
	/**
	 * Clears every flag, then sets the one at checkedID unless it is -1; an index at or past the
	 * flags' size throws.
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
	 * Clears all flags but keeps their count, so positions stay valid for hasChecked and
	 * checkedChange.
	 */
	public void setAllUnChecked(){
		for(int i = 0; i < hasChecked.size(); i++){
			hasChecked.set(i,false);
		}
	}
	
	
	public boolean hasChecked(int checkedID){
		return hasChecked.get(checkedID);
	}
	
	
	public final class ZdListItemView{	
		
		public TextView   zb_mc;
		public TextView   theme_xzqh_mc;
    	public RadioButton   zb_radioButton;
    	public LinearLayout zb_list_item;
     }
	
	/**
	 * Replaces the rows and redraws; the old flags are kept as they are, and getView only appends
	 * flags when the new data is longer.
	 */
	public void setDataSource(ArrayList<Map<String, String>> list) {
		this.listItems = list;
		this.notifyDataSetChanged();
	}


	/**
	 * Flips one flag and leaves the others alone, so [F, T] becomes [T, T] after checkedChange(0);
	 * no redraw is triggered, and the position must be below the flags' size.
	 */
	public void checkedChange(int position) {
		
		//切换选中状态
		boolean checked = hasChecked.get(position); 
		checked = !checked;
		hasChecked.set(position, checked);
	
	} 
}
