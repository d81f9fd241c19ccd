package com.dramedex.mhtviewer;

import android.app.ProgressDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 読込の進捗を進捗ダイアログに反映するWebChromeClient.
 */
final class MhtWebChromeClient extends WebChromeClient {
	
	/** ビューアのアクティビティ. */
	final MhtViewerActivity activity;

	/** 進捗表示. */
	private final ProgressDialog dialog;
	
	/**
	 * 初期化.
	 * [activity] アクティビティ(画面)
	 * [dialog] 進捗ダイアログ
	 */
	MhtWebChromeClient(MhtViewerActivity activity, ProgressDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		dialog.setProgress(progress);
		// Only 100 ends the load. Dismiss failures are ignored because the window can already be
		// gone.
		if (progress == 100) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// Error if window associated with dialog no more exists
				// Can happen on exit before load completes
			}
		}
	}
}
