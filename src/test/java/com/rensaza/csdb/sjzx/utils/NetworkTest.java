package com.rensaza.csdb.sjzx.utils;

import android.widget.RadioButton;

import com.rensaza.csdb.sjzx.AppTestBase;
import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.business.TabHostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dataserver.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The network check and the download, through the town data screen. */
public class NetworkTest extends AppTestBase {

	private TabHostActivity showTownData() {
		TabHostActivity host = openTabHost();
		((RadioButton) host.findViewById(R.id.radio_button1)).setChecked(true);
		return host;
	}

	@Test
	public void withoutNetworkTheCheckNetToastShowsAndNothingIsFetched() {
		setNetworkConnected(false);
		int asked = server.requests().size();
		TabHostActivity host = showTownData();
		int toasts = ShadowToast.shownToastCount();
		showTab(host);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(context().getString(R.string.checkNet), latestToast());
		assertEquals(asked, server.requests().size());
	}

	@Test
	public void withTheServerStoppedTheNetworkErrorToastShowsAfterTheTimeout() throws Exception {
		chooseDistricts(0);
		TabHostActivity host = showTownData();
		server.stop();
		try {
			long start = System.currentTimeMillis();
			showTab(host);
			String networkError = context().getString(R.string.getresultstr_network);
			waitFor("the network error toast", () -> networkError.equals(latestToast()));
			assertTrue(System.currentTimeMillis() - start >= 4500);
		} finally {
			server = DataServer.start(DataServer.PORT);
		}
	}
}
