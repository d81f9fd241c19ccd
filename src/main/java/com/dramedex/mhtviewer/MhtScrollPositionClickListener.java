/*
 * Opens the seek-bar dialog pinned to the top of the screen, with the bar preset to the web view's
 * current scroll position as a percentage of its scaled content height.
 */
package com.dramedex.mhtviewer;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

/**
 * 現在のスクロール位置をシークバーに反映してダイアログを表示する.
 */
final class MhtScrollPositionClickListener implements android.view.View.OnClickListener {

	/** 親クラス. */
	final MhtViewerActivity activity;
	
	/** 対象画面. */
	private final Activity hostActivity;
	
	/** シークバー. */
	private final SeekBar seekBar;
	
	/** シークバーのダイアログ. */
	private final Dialog dialog;
	
	MhtScrollPositionClickListener(MhtViewerActivity activity, Activity hostActivity, SeekBar seekBar, Dialog dialog) {
		this.activity = activity;
		this.hostActivity = hostActivity;
		this.seekBar = seekBar;
		this.dialog = dialog;
	}
	
	/**
	 * ボタン押下.
	 */
	@Override
	public final void onClick(View view) {
		WebView webView = (WebView) hostActivity.findViewById(R.id.main_webview);
		int contentHeight = (int) (webView.getContentHeight() * webView.getScale());
		// Content height is multiplied by the scale to match scrollY's units; e.g. height 2000 at
		// scale 1.5 gives 3000, and scrollY 750 then gives 25.
		int currentPos = (int) (webView.getScrollY() / (float) contentHeight * 100F);

		seekBar.setProgress(currentPos);
		dialog.getWindow().getAttributes().gravity = Gravity.TOP;
		dialog.show();
	}
}
