/*
 * Returns the seek bar to the start by setting progress 0; any change listener attached to the bar
 * receives the new value.
 */
package com.dramedex.mhtviewer;

import android.view.View;
import android.widget.SeekBar;

/**
 * シークバーのリセットボタン.
 */
final class MhtResetProgressClickListener implements android.view.View.OnClickListener {

	/** 親クラス. */
	final MhtViewerActivity activity;
	
	/** シークバー. */
	private final SeekBar seekBar;
	
	/** 初期化. */
	MhtResetProgressClickListener(MhtViewerActivity activity, SeekBar seekBar) {
		this.activity = activity;
		this.seekBar = seekBar;
	}
	
	/**
	 * ボタン押下.
	 */
	@Override
	public final void onClick(View view) {
		seekBar.setProgress(0);
	}
}
