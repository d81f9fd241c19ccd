/*
 * Lists, off the UI thread, the folders under the home directories that hold MHT files and feeds
 * them to a folder screen as it goes. doInBackground walks each home directory recursively,
 * passing the cache directory to excludeDirectory as the path to ignore, and publishes one
 * MhtFolderEntry per qualifying folder. onProgressUpdate runs on the UI thread, appends a group
 * and its child list to the activity's lists, then refreshes the adapter. A spinner dialog shown
 * in onPreExecute is dismissed on the first update, at completion, or on cancellation.
 */
package com.dramedex.mhtviewer;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * フォルダの一覧を取得する非同期タスク.
 */
final class MhtFolderScanTask extends AsyncTask<Object, MhtFolderEntry, Void> {

	/** 呼び出し先アクティビティ. */
	final MhtFolderSelectActivity activity;

	/** 待ち合わせダイアログ. */
	private ProgressDialog progressDialog = null;
	
	/** 初期化. */
	MhtFolderScanTask(MhtFolderSelectActivity activity) {
		super();
		this.activity = activity;
	}

	// --------------------------------------------------------------------
	// 公開メソッド
	// --------------------------------------------------------------------

	/**
	 * バックグラウンド処理.
	 * [actions] 未使用
	 */
	@Override
	protected final Void doInBackground(Object... actions) {
		List<String> searchDirectoryList = MhtStorage.getHomeDirectoryList(activity.appContext);
		for (String searchDirectory : searchDirectoryList) {
			// Appending the slash matches scanDirectory's expected name form; expand is true only
			// here, so a home directory itself may be listed, while deeper folders are listed by
			// their parent.
			scanDirectory(searchDirectory + "/", MhtStorage.getCacheDirectory(activity.appContext), true);
		}
		return null;
	}
	
	/**
	 * 中断される場合のイベントバインド.
	 */
	@Override
	protected final void onCancelled() {
		super.onCancelled();
		activity.setProgressBarIndeterminateVisibility(false);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 表示作業を完了のイベントバインド.
	 * [unused] 未使用
	 */
	@Override
	protected final void onPostExecute(Void unused) {
		// プログレスバーのアニメーションを終了する
		activity.setProgressBarIndeterminateVisibility(false);

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			// progressDialogを閉じるに失敗しても動作に影響が無いので無視。
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("loading");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * 進捗表示を更新するイベントバインド.
	 * [newInfo]: ファイル.
	 */
	@Override
	protected final void onProgressUpdate(MhtFolderEntry... newInfo) {
		try {
			if (progressDialog != null) {
				// The spinner is dismissed once the first folder arrives; later updates repeat the
				// call inside the same guard because the reference is not cleared here.
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// progressDialogを閉じるに失敗しても動作に影響が無いので無視。
		}

		// 画面表示用の配列も作成する
		HashMap<String, String> curGroupMap = new HashMap<String, String>();
		curGroupMap.put("DirName", newInfo[0].getPath());
		// groups and childGroups each gain exactly one item per update, so group index i lines up
		// with child list i.
		activity.groups.add(curGroupMap);

		List<Map<String, String>> children = new ArrayList<Map<String, String>>();

		String[] fileNames = newInfo[0].getFiles();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.appContext);
		// Names are sorted in place only when sortBy is unset or holds its default value;
		// otherwise the order returned by getMhtListInDirectory is kept.
		if (prefs.getString("sortBy", "41").equals("41")) {
			Arrays.sort(fileNames);
		}

		// ファイルを列挙
		final int length = fileNames.length;
		for (int j = 0; j < length; j++) {
			String curFileName = fileNames[j];
			HashMap<String, String> curChildMap = new HashMap<String, String>();
			curChildMap.put("FileName", curFileName);

			children.add(curChildMap);
		}
		activity.childGroups.add(children);

		// 表示を更新する
		activity.folderAdapter.notifyDataSetChanged();
	}

	// --------------------------------------------------------------------
	// 非公開メソッド
	// --------------------------------------------------------------------

	/**
	 * ディレクトリを再帰的に走査し、MHTを含むディレクトリを進捗として通知していきます.
	 * [name] スキャン対象のファイル/ディレクトリの名称 (接尾辞で/を付加する)
	 * [ignoredDirectories] スキャンしたくないディレクトリ
	 * [expand] 指定ディレクトリ自身も表示対象とする場合は真、しない場合は偽
	 */
	private Void scanDirectory(String name, String ignoredDirectories, boolean expand) {
		File curFile = new File(name);
		if (curFile.isDirectory()) {
			File[] filesList = curFile.listFiles();
			if (filesList == null) {
				// listFiles returns null for an unreadable directory, which ends this branch
				// without publishing anything.
				return null;
			}
			if (expand) {
				String listPath = curFile.getAbsolutePath();
				if (!MhtFolderSelectActivity.excludeDirectory(listPath, ignoredDirectories)) {
					// ディレクトリ配下の直下のファイルを表示対象に追加する
					String[] files = MhtFolderSelectActivity.getMhtListInDirectory(curFile);
					if (files != null) {
						publishProgress(new MhtFolderEntry(curFile.getAbsolutePath(), files));
					}
				}
			}

			// 子フォルダ配下のスキャンをする
			for (File element : filesList) {
				if (element.isDirectory()) {
					String listPath = element.getAbsolutePath();
					if (!MhtFolderSelectActivity.excludeDirectory(listPath, ignoredDirectories)) {
						String[] files = MhtFolderSelectActivity.getMhtListInDirectory(element);
						if (files != null) {
							publishProgress(new MhtFolderEntry(element.getAbsolutePath(), files));
						}
						// Only non-excluded directories are descended into, so an excluded
						// folder's whole subtree is skipped; passing false stops the child from
						// being published a second time by its own call.
						scanDirectory(listPath, ignoredDirectories, false);
					}
				}
			}
		}

		return null;
	}
}
