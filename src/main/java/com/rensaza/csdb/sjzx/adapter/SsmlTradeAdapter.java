package com.rensaza.csdb.sjzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;

/**
 * 实有市场查询列表界面，搜索条件存储Adapter相关类
 * 
 * @see MyBaseAdapter 
 * 
 */
public class SsmlTradeAdapter extends MyBaseAdapter<String>{


	public SsmlTradeAdapter(Context context) {
		super(context);
	}

	@Override
	public View mygetView(int position, View view, ViewGroup parent) {
		HolderView holderView;
		if(view == null){
			// Rows are inflated once and then reused through the holder kept as the tag.
			view = inflater.inflate(R.layout.ssml_trades_item, null);
			holderView = new HolderView(view);
			view.setTag(holderView);
		}else{
			holderView = (HolderView)view.getTag();
		}
		// An entry such as "Food_12" is split into text "Food" and count "12"; only the first two
		// parts are used. An entry without a count clears the count a reused row may still show.
		if(list.get(position).indexOf("_") != -1){
			holderView.text.setText(list.get(position).split("_")[0]);
			holderView.count.setText(list.get(position).split("_")[1]);
		}else{
			holderView.text.setText(list.get(position));
			holderView.count.setText("");
		}
		return view;
	}
	
	class HolderView{
		TextView text;
		TextView count;
		HolderView(View view){
			text = view.findViewById(R.id.ssml_trade_item_text);
			count = view.findViewById(R.id.ssml_trade_item_text_count);
		}
	}
}
