/*
 * Confirms a directory choice: a dialog button click hands the path fixed at construction to the
 * owning dialog's callback, ignoring the clicked dialog and button index.
 */
package com.dramedex.mhtviewer;

import android.content.DialogInterface;

/**
 * 選択したディレクトリをコールバックへ渡すクリックイベント.
 */
final class DirectoryChoiceListener implements DialogInterface.OnClickListener {

	/** ダイアログ. */
	final DirectorySelectDialog dialog;
	
	/** ディレクトリパス. */
	private final String directoryPath;
	
	/**
	 * 初期化.
	 * [dialog] ダイアログ.
	 * [directoryPath] ディレクトリパス.
	 */
	DirectoryChoiceListener(DirectorySelectDialog dialog, String directoryPath) {
		this.dialog = dialog;
		this.directoryPath = directoryPath;
	}
	
	/**
	 * クリック.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.callback.select(directoryPath);
	}
}
