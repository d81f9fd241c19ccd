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
	 * ファイル一覧.
	 */
	private final String[] fileNames;
	
	/**
	 * 初期化.
	 * @param activity アクティビティ
	 * @param fileNames 選択項目
	 */
	MhtOpenFileListener(MhtViewerActivity activity, String[] fileNames) {
		this.activity = activity;
		this.fileNames = fileNames;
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
		String mhtFullPath = "file://" + activity.cachePath;
		File cacheDir = new File(activity.mhtPath);
		// which indexes the fileNames shown in the dialog. The loader is kept on the activity so a
		// back press can cancel it.
		activity.loader = new MhtLoader(activity, cacheDir, activity.mhtName, mhtFullPath, fileNames[which]); 
		activity.loader.execute();
	}
}
