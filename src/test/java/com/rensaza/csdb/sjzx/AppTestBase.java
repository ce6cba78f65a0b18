/*
 * Sets up what the screen tests share under Robolectric: one data server kept in a static field,
 * the application context, the tab host shown as MainActivity would show it, district choice
 * written into MySharedPreferences with region ids looked up in regions.tsv, a faked network
 * state, and looper waits. The subclasses call chooseDistricts and setNetworkConnected before
 * openTabHost, so the tabs find both in place when they load.
 */
package com.rensaza.csdb.sjzx;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.rensaza.csdb.sjzx.business.TabHostActivity;
import com.rensaza.csdb.sjzx.utils.MySharedPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apphost.AppHost;
import dataserver.Data;
import dataserver.DataServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the data server, the app's host part, districts and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static so that one server serves every later test of the run; it stays null when the port
	 * was already bound.
	 */
	protected static DataServer server;

	@Before
	public void startServer() throws IOException {
		// Only the first test starts the server; later tests find the field already set.
		if (server == null) {
			try {
				server = DataServer.start(DataServer.PORT);
			} catch (BindException alreadyRunning) {
				// started by an earlier test class of this run
			}
		}
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the tab host the way MainActivity does and shows its first tab. */
	protected TabHostActivity openTabHost() {
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		AppHost.showCurrentTab(host);
		return host;
	}

	/** Shows the tab host's current tab, started with the tab host as its parent. */
	protected <T extends Activity> T showTab(TabHostActivity host) {
		return AppHost.showCurrentTab(host);
	}

	/**
	 * Chooses districts (indexes into sjqxList) as the district panel would, the first current,
	 * with the region ids the data server gives for their names.
	 */
	protected void chooseDistricts(int... indexes) {
		MySharedPreferences sp = new MySharedPreferences(context());
		StringBuilder selected = new StringBuilder();
		// Joins the indexes with the preferences' split flag, so indexes 0 and 5 give "0", the
		// flag, then "5"; the first index becomes current, and a call with no indexes fails at
		// indexes[0].
		for (int i : indexes) {
			selected.append(selected.length() == 0 ? "" : sp.getSplitFlag()).append(i);
		}
		sp.setSelectedQxs(selected.toString());
		sp.setCurrentQx(String.valueOf(indexes[0]));
		List<String> ids = new ArrayList<>();
		// Each name from getSjqxArr adds the second column of every regions.tsv row whose first
		// column matches it, so a name with no row adds no id and the ids join on the same split
		// flag.
		for (String name : sp.getSjqxArr()) {
			for (String[] row : Data.rows("regions.tsv")) {
				if (row[0].equals(name)) {
					ids.add(row[1]);
				}
			}
		}
		sp.setRegionIds(String.join(sp.getSplitFlag(), ids));
	}

	/** The region id the data server gives the district of that index. */
	protected String regionId(int index) {
		// Reads the row at that position of regions.tsv directly, not through the name lookup that
		// chooseDistricts uses.
		return Data.rows("regions.tsv").get(index)[1];
	}

	protected void setNetworkConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// CustomerProtocol.checkNet reads getActiveNetworkInfo, so the state set here decides what
		// it returns.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Runs the main looper until the condition holds; fails after 8 s. */
	protected void waitFor(String what, BooleanSupplier condition) {
		// The message names what was awaited, so a timeout says which step stalled.
		assertTrue("timed out waiting for " + what, AppHost.waitFor(condition, 8000));
	}

	protected void idle() {
		AppHost.idle();
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
