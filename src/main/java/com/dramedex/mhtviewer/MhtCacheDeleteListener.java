/*
 * Deletes one cached MHT entry: the clicked row's text names the entry, which is resolved under
 * the cache directory and removed, and then the recent list is rebuilt so the row disappears.
 */
package com.dramedex.mhtviewer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.io.File;

/**
 * 指定したMHTファイルをキャッシュから削除.
 */
final class MhtCacheDeleteListener implements DialogInterface.OnClickListener {

	/** オーナー. */
	final MhtListItemLongClickListener owner;
	
	/** ファイル名を表示するVIEW. */
	private final View view;
	
	/**
	 * 初期化.
	 * [owner] オーナー
	 * [view] 対象VIEW
	 */
	MhtCacheDeleteListener(MhtListItemLongClickListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}
	
	/**
	 * クリック時の処理.
	 * [dialog] N/A
	 * [which] N/A
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String curFileName = ((TextView) view).getText().toString();
		// getCacheDirectory always ends with a slash, so concat yields a full path, e.g.
		// "page.mht" becomes "<cache>/page.mht".
		File deleteFile = new File(MhtStorage.getCacheDirectory(owner.activity).concat(curFileName));
		MhtStorage.deleteMhtDirectory(deleteFile);

		owner.activity.setupRecentList();
	}
}
