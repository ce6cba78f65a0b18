/*
 * Switches one screen between two states kept in SHOWPAGE: the favourites list read from SczbDao,
 * and a chart drawn by GraphLayout from a row's saved ZB_DATA. scList is what the adapter shows
 * and what positions and checks index, and only showListPage replaces it. scAdapter.showRadio
 * decides whether a row tap toggles a check or opens the chart, and the delete button steps it
 * through its states. Back, the title bar's back button and the ExitApp broadcast each lead either
 * to the list or out of the app.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.adapter.SingleSelectScListViewAdapter;
import com.rensaza.csdb.sjzx.utils.GraphLayout;
import com.rensaza.csdb.sjzx.utils.MyRelativeLayout;
import com.rensaza.csdb.sjzx.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjzx.utils.ZbjsView;
import com.rensaza.csdb.sjzx.utils.dao.SczbDao;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的数据: the favourite indicators saved from the charts. A row opens its saved chart; the
 * delete button turns on row selection, and a second press deletes the rows checked.
 */
public class QueryWdsjActivity extends Activity implements SjqxglHeadListener {

	/** 1: the list is shown, 2: a chart. */
	private int SHOWPAGE = 1;

	private MyRelativeLayout myRelativeLayout;
	private Button headBackBtn;
	private View listLayout;
	private ListView scListView;
	private Button deleteBtn;
	private GraphLayout graphLayout;

	private SczbDao sczbDao;
	private ArrayList<Map<String, String>> scList = new ArrayList<Map<String, String>>();
	private SingleSelectScListViewAdapter scAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querywdsj);
		myRelativeLayout = findViewById(R.id.myRelativeLayout);
		headBackBtn = myRelativeLayout.getButtonHeadBack();
		scListView = findViewById(R.id.sc_list);
		// The list's parent is hidden and shown as a whole, so anything placed beside the list in
		// that layout goes with it.
		listLayout = (View) scListView.getParent();
		deleteBtn = findViewById(R.id.deletesc_button);
		graphLayout = findViewById(R.id.main_graph_layout);
		sczbDao = new SczbDao(this);

		scAdapter = new SingleSelectScListViewAdapter(this, scList, R.layout.sclist_item,
				new String[] { "ZB_MC", "THEME_MC" }, new int[] { R.id.sczb_mc, R.id.sc_zd1 });
		scListView.setAdapter(scAdapter);
		scListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In selection mode a tap only flips that row's check, and the redraw shows the
				// change.
				if (scAdapter.showRadio) {
					scAdapter.checkedChange(position);
					scAdapter.notifyDataSetChanged();
				} else {
					showGraphPage(scList.get(position));
				}
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses form a cycle: the first turns selection on, a press with nothing checked
				// turns it off again, and a press with rows checked asks before deleting.
				if (!scAdapter.showRadio) {
					setSelectMode(true);
				} else if (checkedZbIds().isEmpty()) {
					setSelectMode(false);
				} else {
					confirmDelete();
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TabHostActivity) getParent()).setCurrentContext(this);
		// On the chart page resuming changes nothing, so a chart left open is still there on
		// return.
		if (SHOWPAGE == 1) {
			myRelativeLayout.getHeadMoreBtn().setBackgroundResource(R.drawable.zoom);
			// When getIfShowDragDown is true, it is reset and this resume skips the reload;
			// otherwise the title bar is reset and the list is read again.
			if (myRelativeLayout.getIfShowDragDown()) {
				myRelativeLayout.setIfShowDragDown(false);
			} else {
				myRelativeLayout.refreshMyRelativeLayout();
				myRelativeLayout.setTitle(getResources().getString(R.string.textView_wdsj));
				showListPage();
			}
		}
	}

	/** Shows the list, read again from the database, out of selection mode. */
	private void showListPage() {
		SHOWPAGE = 1;
		graphLayout.cleanWebview();
		graphLayout.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.INVISIBLE);
		listLayout.setVisibility(View.VISIBLE);
		scList = sczbDao.getAllData();
		// Checks are cleared before the new rows are set, so no old check carries over to whatever
		// row now sits at that position.
		scAdapter.setAllUnChecked();
		scAdapter.showRadio = false;
		deleteBtn.setBackgroundResource(R.drawable.bianji);
		// scList was just replaced, so it is handed to the adapter to keep the click handler's
		// positions and the rows shown in step.
		scAdapter.setDataSource(scList);
	}

	private void showGraphPage(Map<String, String> sc) {
		SHOWPAGE = 2;
		headBackBtn.setVisibility(View.VISIBLE);
		headBackBtn.setBackgroundResource(R.drawable.back_1);
		listLayout.setVisibility(View.GONE);
		graphLayout.setVisibility(View.VISIBLE);
		graphLayout.initSxIndex();
		graphLayout.showGraphForJdNd(sc.get("ZB_DATA"), sc.get("CATEGORY_MC"));
	}

	private void setSelectMode(boolean on) {
		// Entering or leaving selection mode always starts with no row checked.
		scAdapter.setAllUnChecked();
		scAdapter.showRadio = on;
		deleteBtn.setBackgroundResource(on ? R.drawable.wc : R.drawable.bianji);
		scAdapter.notifyDataSetChanged();
	}

	private ArrayList<String> checkedZbIds() {
		ArrayList<String> ids = new ArrayList<String>();
		// The loop stops at the shorter of scList and the adapter's check list, so a row with no
		// check entry counts as unchecked.
		for (int i = 0; i < scList.size() && i < scAdapter.getHasChecked().size(); i++) {
			if (scAdapter.hasChecked(i)) {
				ids.add(scList.get(i).get("ZB_ID"));
			}
		}
		return ids;
	}

	private void confirmDelete() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.alert_title))
				.setMessage(getResources().getString(R.string.confirm_delete_msg))
				.setPositiveButton(getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each checked id gets its own delete call, which removes every
								// favourite with that ZB_ID, duplicates included.
								for (String zbId : checkedZbIds()) {
									sczbDao.deleteData(new String[] { zbId });
								}
								// Reloading also leaves selection mode and clears the checks.
								showListPage();
								Toast.makeText(getApplicationContext(), R.string.delete_sc_succese_msg,
										Toast.LENGTH_SHORT).show();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancle_text), null).show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// On the list page Back asks to exit the same way MoreActivity does.
			if (SHOWPAGE == 1) {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.alert_title))
						.setMessage(getResources().getString(R.string.confirm_exit))
						.setPositiveButton(getResources().getString(R.string.button_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setAction("ExitApp");
										sendBroadcast(intent);
										QueryWdsjActivity.super.finish();
									}
								})
						.setNegativeButton(getResources().getString(R.string.cancle_text), null).show();
				return false;
			}
			// On a chart, back first closes an open explanation; the next press returns to the list.
			View zbjs = findViewById(R.id.zbjs_detail_layout);
			// A zbjs_detail_layout that is found is taken to sit inside a ZbjsView, and that
			// ZbjsView is removed from its own parent to close it.
			if (zbjs != null) {
				ZbjsView myZbjsView = (ZbjsView) zbjs.getParent();
				((ViewGroup) myZbjsView.getParent()).removeView(myZbjsView);
			} else {
				showListPage();
			}
			// Returning true marks the key as handled on the chart page, so Back never leaves the
			// screen from there.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onSjqxglBack() {
		// Favourites keep the data they were saved with, whatever the district.
	}

	@Override
	public void onHeadBack() {
		showListPage();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
