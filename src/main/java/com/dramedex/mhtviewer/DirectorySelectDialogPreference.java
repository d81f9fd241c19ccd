/*
 * Stores a directory path as a preference. Tapping it opens a DirectorySelectDialog at the saved
 * path, or at the external storage directory if nothing is saved. The dialog's select callback
 * writes the chosen path under this preference's key. The summary shows the saved value and falls
 * back to the trimmed homeDirectory setting.
 */
package com.dramedex.mhtviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * ディレクトリ選択用ダイアログ表示を行うPreferenceComponent.
 * 
 */
public class DirectorySelectDialogPreference extends DialogPreference implements
		DirectoryCallback {
	public DirectorySelectDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void select(String dirPath) {

		// A null path means the directory could not be listed, so nothing is saved.
		if (dirPath == null)
			return;
		SharedPreferences.Editor editor = this.getEditor();
		
		editor.putString(this.getKey(), dirPath);
		editor.commit();
		// notifyChanged makes the list rebind this preference, so onBindView refreshes the
		// summary.
		this.notifyChanged();
		
	}

	@Override
	protected void onBindView(View view) {
		SharedPreferences sharedPreferences = this.getSharedPreferences();
		
		//summary no value.
		String path = null;
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
		String homePath = spref.getString("homeDirectory", "");
		if (!homePath.equals("")) {
			path = homePath.trim();
		}
		//summary current value.
		if (sharedPreferences != null) {
			// A stored value wins over the homeDirectory fallback; if homeDirectory is empty and
			// nothing is stored, the summary is null.
			path = sharedPreferences.getString(this.getKey(), path);
		}
		
		this.setSummary(path);
		super.onBindView(view);
	}

	@Override
	protected void onClick() {
		String path = "";
		SharedPreferences sharedPreferences = this.getSharedPreferences();
		if (sharedPreferences != null) {
			path = sharedPreferences.getString(this.getKey(), Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}
		
		File currentDirectory = new File(path);
		DirectorySelectDialog dirDialog = new DirectorySelectDialog(this
				.getContext());
		// show
		dirDialog.setCallback(this);
		dirDialog.showDirectory(currentDirectory.getAbsolutePath(),
				currentDirectory.getPath());
	}

}
