/*
 * Validates a changed preference: the new value is stored only if
 * MhtPreferenceActivity.isWritableDirectory returns true, since a false return makes Android
 * reject the change.
 */
package com.dramedex.mhtviewer;

import android.preference.Preference;

/**
 * 設定値が変更されたイベントのハンドラ.
 */
final class MhtPreferenceValueListener implements Preference.OnPreferenceChangeListener {

	/** アクティビティ. */
	final MhtPreferenceActivity activity; 

	MhtPreferenceValueListener(MhtPreferenceActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		return MhtPreferenceActivity.isWritableDirectory(activity, newValue);
	}

}
