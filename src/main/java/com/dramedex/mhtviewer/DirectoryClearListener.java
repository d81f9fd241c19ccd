/*
 * Clears the directory choice: a click passes null to the owning dialog's callback, which the
 * callback treats as no directory selected.
 */
package com.dramedex.mhtviewer;

import android.content.DialogInterface;

/**
 * ディレクトリ指定を解除するクリックイベント.
 */
final class DirectoryClearListener implements DialogInterface.OnClickListener {

	/** ダイアログ. */
	final DirectorySelectDialog dialog;
	
	/**
	 * 初期化.
	 * [dialog] ダイアログ.
	 */
	DirectoryClearListener(DirectorySelectDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * クリック.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.callback.select(null);
	}
}
