/*
 * Jumps the seek bar to the end by setting progress 100, the full position while the bar keeps
 * SeekBar's default maximum of 100; any attached change listener then reacts.
 */
package com.dramedex.mhtviewer;

import android.view.View;
import android.widget.SeekBar;

/**
 * シークバーのMAXボタン.
 */
final class MhtFullProgressClickListener implements android.view.View.OnClickListener {

	/** 親クラス. */
	final MhtViewerActivity activity;
	
	/** シークバー. */
	private final SeekBar seekBar;
	
	/** 初期化. */
	MhtFullProgressClickListener(MhtViewerActivity activity, SeekBar seekBar) {
		this.activity = activity;
		this.seekBar = seekBar;
	}
	
	/**
	 * ボタン押下.
	 */
	@Override
	public final void onClick(View view) {
		seekBar.setProgress(100);
	}
}
