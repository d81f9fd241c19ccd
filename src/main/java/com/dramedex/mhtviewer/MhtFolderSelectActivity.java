/*
 * Lists folders and their mht files in an expandable list. When a file is tapped, it records that
 * folder as the selected list folder, opens the viewer on the file and closes itself. groups and
 * childGroups back the adapter as maps keyed DirName and FileName. They start empty, and the
 * adapter is bound before a MhtFolderScanTask is started with the progress indicator turned on. If
 * the cache directory cannot be ensured, the settings screen opens instead and no scan starts.
 */
package com.dramedex.mhtviewer;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MhtFolderSelectActivity extends ExpandableListActivity
{
	SimpleExpandableListAdapter folderAdapter;
	ArrayList groups = new ArrayList();
	ArrayList childGroups = new ArrayList();
	Context appContext;

	//フォルダパスに"/"を付けたものと一致するか
	static boolean excludeDirectory(String folder, String path)
	{
		// True only for an exact match with a slash appended: folder "/sdcard/a" matches
		// "/sdcard/a/" but not "/sdcard/a".
		return folder.concat("/").equals(path);
	}

	//フォルダ内のmhtファイル一覧を取得。無い場合はnull
	static String[] getMhtListInDirectory(File dir)
	{
		String[] files = dir.list(new MhtFileFilter());
		// A failed listing (null) and an empty one both return null, so callers need only one
		// check.
		return files == null || files.length == 0 ? null : files;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id)
	{
		SimpleExpandableListAdapter la =
				(SimpleExpandableListAdapter)parent.getExpandableListAdapter();
		HashMap group = (HashMap)la.getGroup(groupPosition);
		HashMap child = (HashMap)la.getChild(groupPosition, childPosition);
		String folder = (String)group.get("DirName");
		String path = (String)child.get("FileName");
		
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = p.edit();
		// __list_folder is the key MhtListActivity reads as its selected folder, so the list
		// screen shows this folder next.
		e.putString("__list_folder", folder);
		e.commit();
		

		boolean ret = super.onChildClick(parent, v, groupPosition, childPosition, id);
		
		Intent intent = new Intent(this, MhtViewerActivity.class);
		// The viewer gets the full path, built as folder, slash and file name, plus the bare file
		// name.
		intent.putExtra("clickPath", folder + "/" + path);
		intent.putExtra("clickFileName", path);
		
		// This screen finishes right after launching the viewer, so the result of this request
		// never comes back here.
		this.startActivityForResult(intent, 0);
		
		//リスト画面終了
		this.finish();
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Preference情報からテーマを取得する
		MhtPreferenceActivity.applyTheme(this);
		//Preferenceから画面の向きを設定
		MhtPreferenceActivity.applyOrientation(this);
		super.onCreate(savedInstanceState);
		//AppInitializer初期処理
		AppInitializer.initialize(this);
		
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.mht_directory_view);
		//キャッシュディレクトリがないときは設定画面を表示
		if (!MhtStorage.ensureCacheDirectory(this)) {
			Intent intent = new Intent(this, MhtPreferenceActivity.class);
			this.startActivity(intent);
		}
		else {
			appContext = this.getApplicationContext();
			
			folderAdapter = new SimpleExpandableListAdapter(
					this,
					groups,
					R.layout.mht_expandable_list_item,
					new String[] { "DirName" },
					new int[] {android.R.id.text1},
					childGroups,
					R.layout.mht_expandable_list_item,
					new String[] { "FileName" },
					new int[] { android.R.id.text1}
					);
			this.setListAdapter(this.folderAdapter);
			this.setProgressBarIndeterminateVisibility(Boolean.TRUE);
			
			
			new MhtFolderScanTask(this).execute();
		}
	}
	
	@Override

	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		// Its id, Menu.FIRST + 2, is matched in onOptionsItemSelected, which only closes this
		// screen.
		menu.add(Menu.NONE,
				Menu.FIRST + 2, Menu.NONE, R.string.menu_mht_list)
				.setIcon(android.R.drawable.ic_menu_directions);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case Menu.FIRST + 2: {
			// リスト画面を終わる
			this.finish();
			result = true;
			break;
		}
		default:
			result = false;
		}
		return result;
	}


}
