/*
 * Validates a changed preference: the new value is stored only if
 * MhtPreferenceActivity.isReadableDirectory returns true, since a false return makes Android
 * reject the change.
 */
package com.dramedex.mhtviewer;

import android.preference.Preference;

/**
 * 設定が変更されたイベントのハンドラ.
 */
final class MhtPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	/** アクティビティ. */
	final MhtPreferenceActivity activity; 

	MhtPreferenceChangeListener(MhtPreferenceActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		return MhtPreferenceActivity.isReadableDirectory(activity, newValue);
	}

}
