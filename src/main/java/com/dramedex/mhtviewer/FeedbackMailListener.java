/*
 * Opens a bug-report form in a browser: the click builds a URL with the title and body URL-encoded
 * as UTF-8 query values and starts an ACTION_VIEW intent for it from the stored activity.
 */
package com.dramedex.mhtviewer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 不具合報告フォームをブラウザで開くクリックイベント.
 */
final class FeedbackMailListener implements DialogInterface.OnClickListener {

	/**
	 * タイトル.
	 */
	private final String title;

	/**
	 * 本文.
	 */
	private final String body;

	/**
	 * アクティビティ.
	 */
	private final Activity activity;

	/**
	 * 初期化.
	 */
	FeedbackMailListener(String title, String body, Activity activity) {
		this.title = title;
		this.body = body;
		this.activity = activity;
	}

	/**
	 * クリック時.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		String url = "http://bugtracker.example/bts/html/guest.cgi?action=new_form&project=MhtViewer&email=None";
		try {
			// If encoding throws, the assignment never completes, so the base URL without title or
			// body is opened.
			url += "&title=" + URLEncoder.encode(title, "UTF-8") + "&body=" + URLEncoder.encode(body, "UTF-8")
					+ "&rarara=buster";
		} catch (UnsupportedEncodingException e) {
			// URLエンコードに失敗してもとりあえず無視
		}
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}
}
