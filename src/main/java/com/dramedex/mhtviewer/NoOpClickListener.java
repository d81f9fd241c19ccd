package com.dramedex.mhtviewer;

import android.content.DialogInterface;

/**
 * 何もしないClickListener
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

	// --------------------------------------------------------------------
	// 公開メソッド
	// --------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 何もしない
	}
}
