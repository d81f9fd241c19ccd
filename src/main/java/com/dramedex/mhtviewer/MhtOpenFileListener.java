package com.dramedex.mhtviewer;

import android.content.DialogInterface;

import java.io.File;

/**
 * MHTを閲覧する.
 */
final class MhtOpenFileListener implements DialogInterface.OnClickListener {

	/**
	 * アクティビティ.
	 */
	final MhtViewerActivity activity;
	
	/**
	 * 文字コード一覧.
	 */
	private final String[] encodings;
	
	/**
	 * 初期化.
	 * @param activity アクティビティ
	 * @param encodings 選択項目
	 */
	MhtOpenFileListener(MhtViewerActivity activity, String[] encodings) {
		this.activity = activity;
		this.encodings = encodings;
	}
	
	/**
	 * クリック時.
	 * @param dialog N/A
	 * @param which 選択された項目
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// キャッシュ内の同じファイルを削除してから表示する。
		MhtStorage.deleteMhtDirectory(new File(MhtStorage.getCacheDirectory(activity).concat(activity.mhtName)));

		// cachePath is used as a file URI.
		String cacheUrl = "file://" + activity.cachePath;
		File mhtFile = new File(activity.mhtPath);
		// which indexes the encodings shown in the dialog. The loader is kept on the activity so a
		// back press can cancel it.
		activity.loader = new MhtLoader(activity, mhtFile, activity.mhtName, cacheUrl, encodings[which]); 
		activity.loader.execute();
	}
}
