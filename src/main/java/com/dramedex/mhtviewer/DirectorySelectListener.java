/*
 * Moves the owning dialog to show the directory held at construction instead of reporting a
 * result, so no callback fires on this click.
 */
package com.dramedex.mhtviewer;

import android.content.DialogInterface;

/**
 * ディレクトリ選択されたときのクリックイベント.
 */
final class DirectorySelectListener implements DialogInterface.OnClickListener {

	/** ダイアログ. */
	final DirectorySelectDialog dialog;
	
	/** ディレクトリパス. */
	private final String directoryPath;
	
	/**
	 * 初期化.
	 * [dialog] ダイアログ.
	 * [directoryPath] ディレクトリパス.
	 */
	DirectorySelectListener(DirectorySelectDialog dialog, String directoryPath) {
		this.dialog = dialog;
		this.directoryPath = directoryPath;
	}
	
	/**
	 * クリック.
	 */
	@Override
	public final void onClick(DialogInterface clickdialog, int which) {
		// The clicked dialog argument is unused; navigation always goes through the dialog given
		// at construction.
		this.dialog.showParentDirectory(directoryPath);
	}
}
