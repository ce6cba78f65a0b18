package com.rensaza.csdb.sjzx.business;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.AppTestBase;
import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.utils.MySharedPreferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The latest releases tab. */
public class ZxfbTest extends AppTestBase {

	/** Each row as "name|value|change|badge" with badge red, green or none. */
	static List<String> rows(QueryZxfbActivity tab) {
		ListAdapter adapter = ((ZxfbListView) tab.findViewById(R.id.zxfbList)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			TextView change = (TextView) row.findViewById(R.id.indicatrixValueTongbi);
			rows.add(text(row, R.id.indicatrixName) + "|" + text(row, R.id.indicatrixValueAbs) + "|"
					+ change.getText() + "|" + badge(tab, change));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String badge(QueryZxfbActivity tab, View v) {
		Object state = v.getBackground().getConstantState();
		return state.equals(tab.getDrawable(R.drawable.tongbi_red).getConstantState()) ? "red"
				: state.equals(tab.getDrawable(R.drawable.tongbi_green).getConstantState()) ? "green" : "none";
	}

	@Test
	public void listShowsTheChosenDistrictsNewestFiguresWithUnitsAndBadges() {
		setNetworkConnected(true);
		chooseDistricts(0);
		QueryZxfbActivity tab = showTab(openTabHost());
		waitFor("latest releases", () -> rows(tab).size() == 6);
		List<String> rows = rows(tab);
		assertEquals("地区生产总值(亿元)|146.4|-2.4|green", rows.get(0));
		assertEquals("固定资产投资(亿元)|104.8|+2.7|red", rows.get(2));
		// no value a year before: no change
		assertEquals("地方财政收入(亿元)|21.7|--|none", rows.get(4));
		assertEquals("城镇居民人均可支配收入(元)|4544|-3.8|green", rows.get(5));
		assertEquals("2013年5月", ((TextView) tab.findViewById(R.id.dataTime)).getText().toString());
		assertEquals("zxfb/" + regionId(0), server.requests().get(server.requests().size() - 1));
	}

	@Test
	public void missingValueShowsDashes() {
		setNetworkConnected(true);
		chooseDistricts(1);
		QueryZxfbActivity tab = showTab(openTabHost());
		waitFor("latest releases", () -> rows(tab).size() == 6);
		assertEquals("城镇居民人均可支配收入(元)|--|--|none", rows(tab).get(5));
	}

	@Test
	public void replyWithoutNewestDataShowsDataError() {
		setNetworkConnected(true);
		chooseDistricts(0);
		MySharedPreferences sp = new MySharedPreferences(context());
		sp.setRegionIds("no-such-region");
		QueryZxfbActivity tab = showTab(openTabHost());
		String error = context().getString(R.string.data_error);
		waitFor("data error toast", () -> error.equals(latestToast()));
		assertEquals(0, rows(tab).size());
	}
}
