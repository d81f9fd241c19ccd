package com.dramedex.mhtviewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * MHTリストタップで開くためのイベント群.
 */
final class MhtListItemClickListener implements AdapterView.OnItemClickListener {
	
	/** アクティビティ. */
	final MhtListActivity activity;

	MhtListItemClickListener(MhtListActivity activity) {
		this.activity = activity;	
	}
	
	/**
	 * アイテムのタップ.
	 * [parent] 呼び元オブジェクト
	 * [view] VIEW
	 * [which] アイテム
	 * [id] ID
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int which, long id) {
		// The tap is forwarded unchanged; MhtListViewClickListener uses the same entry point after
		// a long press.
		activity.openItem(parent, view, which, id);
	}
}
