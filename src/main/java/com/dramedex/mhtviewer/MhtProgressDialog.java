/*
 * Progress dialog whose back press aborts the whole viewer: it stops and tears down the web view,
 * cancels any running loader, and finishes the host activity.
 */
package com.dramedex.mhtviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * キャンセルイベントを捕捉する進捗ダイアログの実装.
 */
final class MhtProgressDialog extends ProgressDialog {
	
	/** ビューアのアクティビティ. */
	final MhtViewerActivity activity;

	/** 対象となるWEBビュー. */
	private final WebView webView;
	
	/** 対象画面. */
	private final Activity hostActivity;
	
	/**
	 * 初期化.
	 * [activity] アクティビティ(画面)
	 * [context] コンテキスト(画面)
	 * [webView] ビュー
	 * [hostActivity] イベント受け取り先
	 */
	MhtProgressDialog(MhtViewerActivity activity, Context context, WebView webView, Activity hostActivity) {
		super(context);
		this.activity = activity;
		this.webView = webView;
		this.hostActivity = hostActivity;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onBackPressed() {
		webView.stopLoading();
		// The chrome client is detached before destroy so no further progress callbacks reach the
		// dialog, and the loader check covers a back press before any load started.
		webView.setWebChromeClient(null);
		webView.destroy();
		if (activity.loader != null) {
			activity.loader.cancel(true);
		}
		hostActivity.finish();
	}
}
