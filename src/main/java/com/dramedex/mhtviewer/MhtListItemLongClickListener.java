/*
 * Offers a choice on long press of an MHT list row: a dialog whose View button reopens the item
 * through MhtListViewClickListener and whose Cache Delete button removes its cache through
 * MhtCacheDeleteListener.
 */
package com.dramedex.mhtviewer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * MHTリストのロングタップでMHT閲覧または削除を選ぶためのイベント群.
 */
final class MhtListItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	/** アクティビティ. */
	final MhtListActivity activity;

	MhtListItemLongClickListener(MhtListActivity activity) {
		this.activity = activity;	
	}
	
	/**
	 * アイテムのロングタップ.
	 * [parent] 呼び元オブジェクト
	 * [view] VIEW
	 * [which] アイテム
	 * [id] ID
	 */
	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int which, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("View or Cache Delete")
		.setCancelable(true)
		.setPositiveButton("View", new MhtListViewClickListener(this, parent, view, which))
		.setNegativeButton("Cache Delete", new MhtCacheDeleteListener(this, view));
		builder.create().show();
		// Returning true marks the long press as consumed, so the list does not also deliver a
		// normal item click for it.
		return true;
	}
}
