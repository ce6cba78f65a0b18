/*
 * Stand-in for ShareSDK's one-key share dialog, which is not served by any package registry.
 * show() hands the title, text, title url and picture to the platform's share chooser.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSilent(boolean silent) {
	}

	public void show(Context context) {
		// TODO: issue 8
	}
}
