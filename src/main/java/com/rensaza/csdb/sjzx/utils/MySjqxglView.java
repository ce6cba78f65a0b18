/*
 * Holds no district state of its own: every tap reads the chosen and current districts from
 * MySharedPreferences, changes them, writes them back and rebuilds the table from what is stored.
 * A district is named by its index in sjqxList, kept as text in its button's tag. Region ids come
 * from a background download whose result and five-second timeout both arrive as messages on a
 * main-thread handler; whichever comes first is handled, and the request counter makes the other
 * stale. The listener, set through setMyRelativeLayout, is told to close the panel once a chosen
 * district becomes current.
 */
package com.rensaza.csdb.sjzx.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.utils.download.DownloadUtils;
import com.rensaza.csdb.sjzx.utils.http.CustomerProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区县管理面板 (layout activity_sjqxgl), laid over the page by MyRelativeLayout. Lists the
 * districts of sjqxList; a tap on one not chosen adds it to the chosen ones (the first one chosen
 * becomes current), a tap on a chosen one makes it current and closes the panel. In edit mode a
 * tap on a chosen one removes it. Refresh downloads the region ids again; they are downloaded by
 * themselves when there are none yet.
 */
public class MySjqxglView extends LinearLayout implements View.OnClickListener {
	private static final int COLUMNS = 3;
	/** At most this many districts are chosen (QueryZxfbActivity.addSjqx keeps the same bound). */
	private static final int MAX_SELECTED = 10;
	private static final String MAX_SELECTED_MSG = "最多选择" + MAX_SELECTED + "个区县";
	private static final long REGION_TIMEOUT_MS = 5000;

	private Context context;
	private MySharedPreferences mySP;
	private MySjqxglViewListener listener;
	private Button sjqxglBack;
	private Button sjqxglEdit;
	private TableLayout sjqxglTableLayout;
	private boolean editMode = false;

	private ProgressDialog regionDialog;
	private Timer regionTimer;
	/** Counts the downloads, so that a result arriving after its timeout is dropped. */
	private int regionRequest = 0;

	public MySjqxglView(Context context) {
		super(context);
		this.context = context;
		mySP = new MySharedPreferences(context);
		LayoutInflater.from(context).inflate(R.layout.activity_sjqxgl, this);
		sjqxglBack = findViewById(R.id.sjqxglBack);
		sjqxglEdit = findViewById(R.id.sjqxglEdit);
		sjqxglEdit.setOnClickListener(this);
		findViewById(R.id.sjqxglRefresh).setOnClickListener(this);
		sjqxglTableLayout = findViewById(R.id.sjqxglTableLayout);
	}

	public void setMyRelativeLayout(MyRelativeLayout myRelativeLayout) {
		this.listener = myRelativeLayout;
	}

	public Button getSjqxglBack() {
		return sjqxglBack;
	}

	/** Builds the districts' table; fetches the region ids when there are none yet. */
	public void createSelectedQxView() {
		// Each opening starts outside edit mode, with the edit button drawn unselected.
		editMode = false;
		sjqxglEdit.setSelected(false);
		buildTable();
		if (mySP.getRegionIds() == null) {
			downloadRegions();
		}
	}

	private List<String> selectedList() {
		String selected = mySP.getSelectedQxs();
		List<String> list = new ArrayList<String>();
		if (!mySP.getDefValue().equals(selected)) {
			// Arrays.asList gives a fixed-size list, so its items are copied into an ArrayList
			// that chooseQx can add to and remove from; the stored default means no district is
			// chosen.
			list.addAll(Arrays.asList(selected.split(mySP.getSplitFlag())));
		}
		return list;
	}

	private void saveSelected(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String qx : list) {
			sb.append(sb.length() == 0 ? "" : mySP.getSplitFlag()).append(qx);
		}
		// ["2","5"] is stored as "2", the separator, then "5"; an empty list stores the default
		// value, which selectedList reads back as empty.
		mySP.setSelectedQxs(list.isEmpty() ? mySP.getDefValue() : sb.toString());
	}

	private void buildTable() {
		sjqxglTableLayout.removeAllViews();
		String[] names = mySP.getSjqxArr();
		List<String> selected = selectedList();
		String current = mySP.getCurrentQx();
		TableRow row = null;
		for (int i = 0; i < names.length; i++) {
			// A new row starts every COLUMNS buttons, so 7 districts give rows at 0, 3 and 6, the
			// last holding one button.
			if (i % COLUMNS == 0) {
				row = new TableRow(context);
				sjqxglTableLayout.addView(row);
			}
			String qx = String.valueOf(i);
			boolean chosen = selected.contains(qx);
			Button item = new Button(context);
			item.setTag(qx);
			item.setText(names[i]);
			item.setBackgroundResource(chosen ? R.drawable.sjqx_item_btn_bg : R.drawable.sjqx_item_bg);
			item.setTextColor(chosen ? Color.WHITE : Color.BLACK);
			item.setTypeface(qx.equals(current) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					editMode && chosen ? R.drawable.guanbi_selector_sjqx : 0, 0);
			item.setOnClickListener(this);
			// Width 0 with weight 1 gives every button in a row an equal share of the row's width.
			TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
			lp.setMargins(6, 6, 6, 6);
			row.addView(item, lp);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sjqxglEdit) {
			editMode = !editMode;
			sjqxglEdit.setSelected(editMode);
			buildTable();
		} else if (v.getId() == R.id.sjqxglRefresh) {
			downloadRegions();
		} else if (v.getTag() != null) {
			chooseQx((String) v.getTag());
		}
	}

	private void chooseQx(String qx) {
		List<String> selected = selectedList();
		if (editMode) {
			if (selected.remove(qx)) {
				saveSelected(selected);
				if (qx.equals(mySP.getCurrentQx())) {
					// Removing the current district makes the first one left current, or clears
					// the current one when none are left.
					mySP.setCurrentQx(selected.isEmpty() ? mySP.getDefValue() : selected.get(0));
				}
				buildTable();
			}
		} else if (selected.contains(qx)) {
			mySP.setCurrentQx(qx);
			listener.hideMySjqxglView();
		} else if (selected.size() >= MAX_SELECTED) {
			Toast.makeText(context, MAX_SELECTED_MSG, Toast.LENGTH_SHORT).show();
		} else {
			selected.add(qx);
			saveSelected(selected);
			// The first district chosen while none is current becomes current.
			if (mySP.getDefValue().equals(mySP.getCurrentQx())) {
				mySP.setCurrentQx(qx);
			}
			buildTable();
		}
	}

	// ------------------------ region ids from the data server ------------------------

	private void downloadRegions() {
		if (!CustomerProtocol.checkNet(context)) {
			Toast.makeText(context, mySP.getcheckNetContent(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Any earlier dialog and timer are dismissed first, so this code keeps at most one of each
		// open.
		closeRegionDialog();
		regionDialog = ProgressDialog.show(context, res(R.string.region_progressdialog_title),
				res(R.string.region_progressdialog_message), true, false);
		// The request number travels in the what field of both messages, and raising the counter
		// here makes every message of an earlier download stale.
		final int request = ++regionRequest;
		final String url = res(R.string.download_region_data_url);
		new Thread() {
			public void run() {
				String data = new DownloadUtils(context, url).downloadData();
				Message message = regionHandler.obtainMessage(request, data);
				message.getData().putString("flag", res(R.string.download_region_data));
				message.sendToTarget();
			}
		}.start();
		regionTimer = new Timer();
		// After the timeout a message with the thread flag closes the dialog, as the GPS code does.
		regionTimer.schedule(new TimerTask() {
			public void run() {
				Message message = regionHandler.obtainMessage(request);
				message.getData().putString("flag", res(R.string.download_region_thread));
				message.sendToTarget();
			}
		}, REGION_TIMEOUT_MS);
	}

	private Handler regionHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// For example, with download 3 running, its data arrives with what 3, is handled, and
			// the counter moves to 4, so the timer's message with what 3 is dropped. If the timer
			// fires first, the error toast shows and the late data is dropped the same way.
			if (msg.what != regionRequest) {
				return;
			}
			regionRequest++;
			closeRegionDialog();
			String flag = msg.getData().getString("flag");
			// The timeout message carries the thread flag and so ends in the error toast, as does
			// a reply that fails to parse.
			if (res(R.string.download_region_data).equals(flag) && saveRegionIds((String) msg.obj)) {
				buildTable();
			} else {
				Toast.makeText(context, res(R.string.getresultstr_network), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Stores the ids of {"regions":[{"name":..,"id":..},..]} in the order of sjqxList; false when
	 * the reply is not such a list.
	 */
	private boolean saveRegionIds(String data) {
		try {
			JSONArray regions = new JSONObject(data).getJSONArray("regions");
			String[] names = mySP.getSjqxArr();
			String[] ids = new String[names.length];
			// Districts the reply does not name keep an empty id, so the joined string still has
			// one slot for each entry of sjqxList.
			Arrays.fill(ids, "");
			for (int i = 0; i < regions.length(); i++) {
				JSONObject region = regions.getJSONObject(i);
				// Names not in sjqxList are skipped, and when a name repeats, the last id wins.
				int index = Arrays.asList(names).indexOf(region.getString("name"));
				if (index >= 0) {
					ids[index] = region.getString("id");
				}
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				sb.append(i == 0 ? "" : mySP.getSplitFlag()).append(ids[i]);
			}
			mySP.setRegionIds(sb.toString());
			return true;
		} catch (JSONException e) {
			// An empty or non-JSON reply, or a region without name or id, throws JSONException,
			// and nothing is stored.
			return false;
		}
	}

	private void closeRegionDialog() {
		if (regionTimer != null) {
			regionTimer.cancel();
			regionTimer = null;
		}
		if (regionDialog != null) {
			regionDialog.dismiss();
			regionDialog = null;
		}
	}

	private String res(int id) {
		return context.getResources().getString(id);
	}
}
