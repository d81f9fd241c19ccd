/*
 * A settings screen built from R.xml.pref. Each list preference's summary shows its chosen entry
 * and each text preference's summary shows its text. Summaries refresh once at creation by walking
 * categories recursively, and then on every change through a listener registered only between
 * onResume and onPause. Its static helpers serve the list screens, which call applyTheme and
 * applyOrientation before super.onCreate. restartActivity finishes an activity and starts its
 * class again. The two directory checks report problems as toasts.
 */
package com.dramedex.mhtviewer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;

/**
 * Preference画面
 *
 */
public class MhtPreferenceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener
{

	/**
	 * Lets the static directory checks reach a Context through the instance passed to them.
	 */
	final Activity activity = this;

	
	/** プリファレンスのサマリーを更新するメソッド。
	 * @param pref プリファレンスオブジェクト
	 */
	private void updateSummary(Preference pref)
	{
		if (pref instanceof ListPreference) {
			ListPreference lpref = (ListPreference) pref;
			/*
			 * listpreferenceに選択ラジオの設定を行うことが出来る。getEntry()で選択値の表示値が取れる。getValue()で固定値 も取れる。
			 */
			pref.setSummary(lpref.getEntry());

			// 画面の回転設定が選択された場合
			String prefKey = pref.getKey();
			if (prefKey.equals("orientation")) {

				String orientType = lpref.getValue();
				if (orientType != null) {
					// Applied to this screen at once; other screens pick it up from
					// applyOrientation when they are created.
					setRequestedOrientation(parseOrientation(orientType));
				}
			}
		}
		
		if (pref instanceof EditTextPreference) {
			pref.setSummary(((EditTextPreference) pref).getText());
		}
	}

	
	/** プリファレンスラベル表示更新処理
	 */
	private void refreshPreference(Preference pref)
	{
		// Preferenceがカテゴリの場合
		if (pref instanceof PreferenceCategory) {
			PreferenceCategory cat = (PreferenceCategory) pref;
			// Recursion handles nested categories, so every leaf preference gets a summary at any
			// depth.
			for (int i = 0; i < cat.getPreferenceCount(); i++) {

				refreshPreference(cat.getPreference(i));
			}
		}
		// Preferenceがカテゴリ以外の場合
		else {
			updateSummary(pref);
		}
	}

	//読み込み可能なディレクトリか確認。不可の場合はToastで通知
	static boolean isReadableDirectory(MhtPreferenceActivity activity, Object value)
	{
		// A null value returns false with no toast; a missing path and a non-directory both get
		// the "is not Directory" toast.
		if (value != null) {
			File file = new File(value.toString().trim());
			if (file.exists() && file.isDirectory()) {
				if (file.canRead()) {
					return true;
				}
				Toast.makeText(activity.activity, file + " can not Read", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity.activity, file + " is not Directory", Toast.LENGTH_LONG).show();
			}
		}
		return false;
	}

	//書き込み可能なディレクトリか確認（無ければ作成）。不可の場合はToastで通知
	static boolean isWritableDirectory(MhtPreferenceActivity activity, Object value)
	{
		if (value != null) {
			File file = new File(value.toString().trim());
			// canWrite is false for a missing path, so mkdirs then tries to create it along with
			// any missing parents.
			if (file.canWrite() || file.mkdirs()) {
				return true;
			}
			Toast.makeText(activity.activity, file + " can not Write", Toast.LENGTH_LONG).show();
		}
		return false;
	}

	
	//変更検出リスナーへ委譲
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key)
	{
		// findPreference returns null for keys not on this screen; updateSummary then matches
		// neither type and changes nothing.
		updateSummary(this.findPreference(key));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);
		//背景色が黒背景の中でListがうごかせるようにする。
		this.getListView().setCacheColorHint(Color.TRANSPARENT);

		// リスト部分取得

		for (int i = 0; i < this.getPreferenceScreen().getPreferenceCount(); i++) {
			// Only top-level items are walked here; refreshPreference descends into categories.
			refreshPreference(this.getPreferenceScreen().getPreference(i));
		}
		
		//ホームディレクトリ
		DirectorySelectDialogPreference selectFolderPref = (DirectorySelectDialogPreference) this.findPreference("homeDirectory");
		selectFolderPref
				.setOnPreferenceChangeListener(new MhtPreferenceChangeListener(
						this));

		//テキストプリファレンス
		EditTextPreference workAreaTextPref = (EditTextPreference) this.findPreference("workingArea");
		workAreaTextPref
				.setOnPreferenceChangeListener(new MhtPreferenceValueListener(
						this));
	}

	
	



	@Override
	protected void onResume()
	{
		// Registration is paired with removal in onPause, so change events arrive only while this
		// screen is in front.
		super.onResume();

		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	
	
	@Override
	protected void onPause()
	{
		super.onPause();

		// Unregister the listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}



	

	/*メニュー表示編*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);

		// Menu.FIRST is the all-clear item; Menu.FIRST + 2 returns to the list by finishing.
		MenuItem addAllMenuItem = menu.add(Menu.NONE, Menu.FIRST,
				Menu.NONE, R.string.all_clear);
		addAllMenuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		MenuItem addMenuItem = menu.add(Menu.NONE,
				Menu.FIRST + 2, Menu.NONE, R.string.menu_mht_list);
		addMenuItem.setIcon(android.R.drawable.ic_menu_directions);
	
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId()) {
		case Menu.FIRST: {
			// リセット

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor e = pref.edit();
			// clear removes every key in the default preferences, including __list_folder, not
			// just the ones shown on this screen.
			e.clear();
			e.commit();
			// リセットされた見え方にするため画面を作り直す。
			MhtPreferenceActivity.restartActivity(this);

			break;
		}
		case Menu.FIRST + 2: {
			// リスト画面へ戻る。
			this.finish();

			break;
		}
		default:
			result = false;
			break;
		}
		return result;
	}


	
	//アクティビティ作り直し
	static void restartActivity(Activity activity) {
		// The old instance finishes first, and the new intent names the same class explicitly
		// through a ComponentName.
		activity.finish();
		ComponentName cn = new ComponentName(activity.getPackageName(), activity
				.getClass().getName());
		activity.startActivity(new Intent().setComponent(cn));
	}
	
	//画面の回転設定 パラメータを実際の定数に変換
	private static int parseOrientation(String orientType) {
		// "11" gives PORTRAIT and "12" gives LANDSCAPE; "13" and any unknown code give
		// UNSPECIFIED, which leaves the choice to the system.
		int result = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (orientType.equals("11")) {
			result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		if (orientType.equals("12")) {
			result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		if (orientType.equals("13")) {
			result = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		return result;
	}
	
	//画面の回転設定 MhtPreferenceActivityからの適用
	static void applyOrientation(Activity activity) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// A missing setting defaults to "13", which parseOrientation maps to unspecified.
		String orientType = pref.getString("orientation", "13");
		activity.setRequestedOrientation(parseOrientation(orientType));
	}

	//テーマ設定。
	static void applyTheme(Activity activity) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// The default "21" selects mhtTheme. "22" picks a wallpaper theme and "23" a plain one,
		// using DeviceDefault styles from Ice Cream Sandwich on and Wallpaper or Black before
		// that. Any other value leaves the activity's theme unchanged.
		String themeType = pref.getString("theme", "21");

		if (themeType.equals("21")) {
			activity.setTheme(R.style.mhtTheme);
		}
		if (themeType.equals("22")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				activity.setTheme(android.R.style.Theme_DeviceDefault_Wallpaper);
			} else {
				activity.setTheme(android.R.style.Theme_Wallpaper);
			}
		}
		if (themeType.equals("23")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				activity.setTheme(android.R.style.Theme_DeviceDefault);
			} else {
				activity.setTheme(android.R.style.Theme_Black);
			}
		}

	}


}
