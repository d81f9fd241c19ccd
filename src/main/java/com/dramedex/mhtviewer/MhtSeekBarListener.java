package com.dramedex.mhtviewer;

import android.webkit.WebView;
import android.widget.SeekBar;

/**
 * WebViewのスクロール移動.
 */
final class MhtSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	/** 親クラス. */
	final MhtViewerActivity activity;
	
	/** WEBビュー. */
	private final WebView webView;
	
	/** 初期化. */
	MhtSeekBarListener(MhtViewerActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The percentage maps onto the scaled content height. Example: height 2000, scale 1.5,
		// progress 50 gives 1500; with a view height of 800 that scrolls to 700.
		int currentY = (int) (webView.getContentHeight() * webView.getScale() * (float) progress / 100F);
		// One view height is subtracted so that 100 shows the last screen; targets within the first
		// screen go to the top.
		currentY = Math.max(0, currentY - webView.getHeight());
		webView.scrollTo(0, currentY);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// 未使用
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// 未使用
	}
}
