/*
 * Checks the web tab. QueryGlActivity loads one page, built from two string resources, into its
 * WebView and keeps clicked links inside that view. Back walks the page history before asking to
 * exit, and a toast replaces the page when the network is off. openGl checks radio_button8 on the
 * host and takes the WebView from the tab shown, whose shadow records loads, history and goBack
 * calls.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.rensaza.csdb.sjzx.AppTestBase;
import com.rensaza.csdb.sjzx.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QueryGlActivityTest extends AppTestBase {
	private String pageUrl() {
		// The full page address is the online base followed directly by the gl service part, with
		// no separator added.
		return context().getString(R.string.online_android_url) + context().getString(R.string.gl_service_part);
	}

	private WebView openGl(TabHostActivity host) {
		((RadioButton) host.findViewById(R.id.radio_button8)).setChecked(true);
		QueryGlActivity page = showTab(host);
		return (WebView) page.findViewById(R.id.gl_webView);
	}

	@Test
	public void resumeLoadsThePageAndLinksOpenInside() {
		WebView web = openGl(openTabHost());
		ShadowWebView shadow = shadowOf(web);
		assertEquals(pageUrl(), shadow.getLastLoadedUrl());

		String link = pageUrl() + "item/1";
		// The client returns true and loads the link itself, so the last loaded URL becomes the
		// link.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadow.getLastLoadedUrl());

		// back goes back in the page first, then asks to exit (the shadow keeps no history itself)
		shadow.pushEntryToHistory(pageUrl());
		shadow.pushEntryToHistory(link);
		QueryGlActivity page = (QueryGlActivity) web.getContext();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The latest dialog is kept so the test can tell whether a back press raised a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		page.dispatchKeyEvent(back);
		assertEquals(1, shadow.getGoBackInvocations());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// The second back finds no page to return to: goBack is not called again and a new exit
		// dialog appears.
		page.dispatchKeyEvent(back);
		assertEquals(1, shadow.getGoBackInvocations());
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutNetworkTheTabShowsTheCheckNetToastInsteadOfThePage() {
		TabHostActivity host = openTabHost();
		setNetworkConnected(false);
		int toasts = ShadowToast.shownToastCount();
		WebView web = openGl(host);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(context().getString(R.string.checkNet), latestToast());
		// An empty last URL shows the WebView loaded nothing.
		assertEquals("", shadowOf(web).getLastLoadedUrl());
	}
}
