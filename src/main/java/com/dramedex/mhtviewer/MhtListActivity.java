/*
 * The main list screen. It shows entries from the cache directory and the mht files of the folder
 * saved under __list_folder, and it opens a tapped entry in MhtViewerActivity with a path and a
 * file name. With no saved folder it starts MhtFolderSelectActivity first. If the cache directory
 * cannot be ensured it starts the settings screen instead. Every return through onActivityResult
 * reloads both lists, and a return from settings, request code 2, also restarts the activity.
 */
package com.dramedex.mhtviewer;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

//ファイル一覧表示画面用Activity
public class MhtListActivity extends ListActivity
{
	private ArrayAdapter recentAdapter;
	private ArrayAdapter fileAdapter;

	
	/*この画面の表示リストは2つある*/
	//1-「最近開いたファイル」：キャッシュディレクトリだけ表示。
	//2-「フォルダ内のmhtファイル」：フォルダだけ表示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Preference情報からテーマを取得する
		MhtPreferenceActivity.applyTheme(this);
		//Preferenceから画面の向きを設定
		MhtPreferenceActivity.applyOrientation(this);
		//スーパークラスOnCreate実行
		super.onCreate(savedInstanceState);
		
		//選択指定フォルダパス取得
		String filePath = this.getSelectedFolder();		
		//未選択状態だった場合
		if (filePath == null) {
			// フォルダ選択画面を表示させる。
			Intent intent = new Intent(this, MhtFolderSelectActivity.class);

			// フォルダ選択が済んだらこの画面に戻る必要あり
			this.startActivityForResult(intent, 0);
		}
		else {
			// The layout is set only on this branch; without a saved folder, setupRecentList sets
			// it later when the screen returns.
			setContentView(R.layout.mht_list_activity_view);
			//キャッシュディレクトリがないときは設定画面を表示
			if (!MhtStorage.ensureCacheDirectory(this)) {
				Intent intent = new Intent(this, MhtPreferenceActivity.class);
				this.startActivity(intent);
			}
			else {
				// AppInitializer初期処理
				AppInitializer.initialize(this);
				this.setupRecentList();
				this.loadFileList();
				AppInitializer.initializeActivity(this);
			}
		}

	}


	//選択フォルダを取得。
	private String getSelectedFolder()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		return pref.getString("__list_folder", null);
		
	}


	//ファイルリスト
	private void loadFileList()
	{
		//選択フォルダ。
		String selectedFolder = this.getSelectedFolder();
		//フォルダ指定に従ってファイルリスト作成
		String files[] = null;
		//フォルダを確認
		if (selectedFolder != null) {
			File file = new File(selectedFolder);
			files = file.list(new MhtFileFilter());
		}
		
		//ソート設定がファイル名順か否か
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// sortBy defaults to "41", which selects name order; any other value keeps the order
		// File.list returned.
		boolean isSortByName = pref.getString("sortBy", "41").equals("41");
		
		if (files != null && isSortByName) {
			Arrays.sort(files);
		}

		if (files != null) {
			fileAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, files);
			this.setListAdapter(fileAdapter);
		}
		else {
			// A null adapter empties the list when no folder is saved or the folder cannot be
			// listed.
			this.setListAdapter(null);
		}
	}

	//最近使ったファイルリストセットアップ
	protected final void setupRecentList()
	{
		ListView recentList = (ListView) findViewById(R.id.recent);
		// findViewById returns null if onCreate skipped setContentView because no folder was
		// saved, so the layout is set here first.
		if (recentList == null) {
			this.setContentView(R.layout.mht_list_activity_view);
			recentList = (ListView) findViewById(R.id.recent);
		}
		
		//リスト要素のリスナーセット
		recentList.setOnItemClickListener(new MhtListItemClickListener(this));
		recentList.setOnItemLongClickListener(new MhtListItemLongClickListener(
				this));
		
		//キャッシュフォルダのMHTリスト作成
		File cacheDir = new File(MhtStorage.getCacheDirectory(this));
		// Pruning runs before the listing so the list matches the cache after old entries are
		// removed.
		MhtStorage.pruneOldest(cacheDir);
		// MhtDirectoryFilter is used here instead of MhtFileFilter, which the folder list uses.
		String[] files = cacheDir.list(new MhtDirectoryFilter());
		
		//リストセット
		if (files != null) {
			this.recentAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, files);
		} else if (this.recentAdapter != null) {
			// With no listing, the old adapter is dropped and the view gets null, which empties
			// the recent list.
			this.recentAdapter = null;
		}
		recentList.setAdapter(this.recentAdapter);
	}

	/** 一覧を開くリスナーイベント
	 */
	protected final void openItem(AdapterView l, View v, int position, long id)
	{
		// 押されたViewをTextView型にキャスト
		TextView tv = (TextView) v;
		// The casts expect a ListView source and a TextView row, as simple_list_item_1 provides.
		super.onListItemClick((ListView) l, v, position, id);
		// 文字列の取り出し
		String str = tv.getText().toString();

		Intent intent = new Intent(this, MhtViewerActivity.class);
		// ファイル名の形式はかわらないものとする。
		String selectedFolder = this.getSelectedFolder();
		// The path joins the folder saved at tap time, a slash and the row text.
		intent.putExtra("clickPath", selectedFolder + "/" + str);
		intent.putExtra("clickFileName", str);
		
		
		this.startActivityForResult(intent, 0);

	}

	/** リスト項目クリック時のリスナーイベント
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		this.openItem(l, v, position, id);
	}

	
	//戻って来た時
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		//ListViewリロード
		this.loadFileList();
		// Both lists reload on every return, whatever the request code, since the folder, cache or
		// settings may have changed.
		this.setupRecentList();

		
		//プリファレンス画面から帰ってきているときは
		if (requestCode == 2) {
			// 画面を再起動する
			MhtPreferenceActivity.restartActivity(this);
		}
	}

	
	//オプションメニュー作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);

		// Item ids 0, 1 and 2 must match the cases in onOptionsItemSelected.
		MenuItem selectFolderMenuItem = menu
				.add(Menu.NONE, 0, Menu.NONE, R.string.menu_select_folder);
		selectFolderMenuItem.setIcon(android.R.drawable.ic_menu_agenda);

		
		MenuItem clearMenuItem = menu.add(Menu.NONE, 1,
				Menu.NONE, R.string.menu_recent_clear);
		clearMenuItem.setIcon(android.R.drawable.ic_menu_delete);
		
		MenuItem settingMenuItem = menu.add(Menu.NONE,
				2, Menu.NONE, R.string.menu_mht_setting);
		settingMenuItem.setIcon(android.R.drawable.ic_menu_manage);
		return result;
	}

	//オプションメニューアイテム選択時
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId()) {
		case 0: {
			// フォルダ選択画面へ遷移
			Intent intent = new Intent(this, MhtFolderSelectActivity.class);
			// フォルダ選択が済んだらこの画面に戻る必要あり
			this.startActivityForResult(intent, 0);
			break;
		}
		case 1: {
			// キャッシュをクリアする処理。リロードする。
			String cacheFolder = MhtStorage.getCacheDirectory(this);
			File dirs = new File(cacheFolder);
			// After the cache directory goes through deleteMhtFiles, the recent list is rebuilt
			// from its new contents.
			MhtStorage.deleteMhtFiles(dirs);
			// reload.
			this.setupRecentList();
			break;
		}
		// Request code 2 is the one onActivityResult checks before restarting this screen.
		case 2: {
			// プリファレンス画面へ遷移
			Intent intent = new Intent(this, MhtPreferenceActivity.class);
			// 設定画面が閉じたらこの画面も更新する必要あり
			this.startActivityForResult(intent, 2);
			break;
		}
		default:
			// Unknown ids return false so the framework can handle them.
			result = false;
			break;
		}
		return result;
	}

}
