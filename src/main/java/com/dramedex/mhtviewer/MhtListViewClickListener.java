package com.dramedex.mhtviewer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * MHTを開くイベント.
 */
final class MhtListViewClickListener implements DialogInterface.OnClickListener {

	/** オーナー. */
	final MhtListItemLongClickListener owner;
	
	/** 呼び元のリスト. */
	private final AdapterView parent;
	
	/** VIEW. */
	private final View view;
	
	/** アイテム. */
	private final int which;
	
	/**
	 * 初期化.
	 * [owner] オーナー
	 * [parent] 呼び元オブジェクト
	 * [view] VIEW
	 * [which] アイテム
	 */
	MhtListViewClickListener(MhtListItemLongClickListener owner, AdapterView parent, View view, int which) {
		this.owner = owner;
		this.parent = parent;
		this.view = view;
		this.which = which;
	}
	
	/**
	 * クリックされた.
	 * [dialogInterface] N/A
	 * [which] N/A
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// The stored row position is passed, but the id argument is the dialog button value, not
		// the list row id.
		owner.activity.openItem(parent, view, this.which, which);
	}
}
