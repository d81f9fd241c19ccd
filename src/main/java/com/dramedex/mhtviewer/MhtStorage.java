/*
 * Static helpers for the viewer's storage: locating the cache directory and the home directories
 * to scan, recognising MHT names, and deleting cached entries. Cache entries are treated as
 * directories named like MHT files, and deleteMhtDirectory, used by pruneOldest, deleteMhtFiles
 * and other classes, removes one only in that case. Both directory lookups read default shared
 * preferences, and getCacheDirectory writes its default back on first use.
 */
package com.dramedex.mhtviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * ストレージ関係の処理.
 */
public final class MhtStorage {

	/** プリファレンス: デフォルトのキャッシュディレクトリ. */
	private static final String DEFAULT_WORKING_AREA = "workingArea";
	
	/**
	 * デフォルトのキャッシュディレクトリを取得します.
	 *
	 * @param context コンテキスト
	 * @return キャッシュディレクトリ (必ず / で終わるようにして返却)
	 */
	static final String getCacheDirectory(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);		
		String path = prefs.getString(DEFAULT_WORKING_AREA, "");
		// An empty setting is replaced by a cache folder under the app's external files directory
		// and saved with commit, so later calls read the stored value.
		if (path.equals("")) {
			// デフォルトのパスを設定する
			path = context.getExternalFilesDir(null) + "/cache/";
			prefs.edit().putString(DEFAULT_WORKING_AREA, path).commit();
		} else {
			// 設定されたパスの前後の空白を削除しておく
			path = path.trim();
		}

		// 末尾に / を付加する
		return (path.endsWith("/") ? path : path + "/");
	}

	/**
	 * 使用中のストレージのリストを返す.
	 * /system/etc/vold.fstab のマウント定義から読み取り可能なパスを集め、
	 * 読み込めない場合は外部ストレージのみを返す.
	 *
	 * @return ストレージのパスのリスト
	 */
	private static final List<String> listStorageRoots() {
		List<String> mountPathList = new ArrayList<String>();
		Scanner scanner = null;

		try {
			scanner = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
					String[] lineElements = line.split(" ");
					// The third space-separated field is the mount point and any colon suffix is
					// cut, e.g. "dev_mount sd /mnt/sd:auto x" yields "/mnt/sd"; only readable, not
					// yet listed paths are kept.
					String element = lineElements[2].replaceAll(":.*$", "");
					
					if (!mountPathList.contains(element) && (new File(element + "/")).canRead()) {
						mountPathList.add(element);
					}
				}
			}
		} catch (Exception e) {
			// 読み込めない場合は外部ストレージだけ追加しておく
			mountPathList = new ArrayList<String>();
			// Any failure, including a missing file or a line with too few fields, replaces the
			// partial list with external storage alone; a readable file with no usable mounts
			// returns an empty list.
			mountPathList.add(Environment.getExternalStorageDirectory().getAbsolutePath());			
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}

		return mountPathList;
	}

	/**
	 * 指定したキャッシュのうち、並べ替えた先頭の3つだけ残して残りを削除します.
	 *
	 * @param directory キャッシュディレクトリ
	 */
	static final void pruneOldest(File directory) {
		
		File[] filesList = directory.listFiles();
		// The count covers every entry, MHT or not, so three or fewer entries of any kind leave
		// the directory untouched.
		if ((filesList == null) || (filesList.length <= 3)) {
			return;
		}

		// 更新日時で並べ替える
		Arrays.sort(filesList, new FileLastModifiedComparator());
		int cacheCount = 0;
		final int filesListLength = filesList.length;
		for (int i = 0; i < filesListLength; i++) {
			File curFile = filesList[i];
			String curFileName = curFile.getName();
			if (!isMhtFile(curFileName)) {
				continue;
			}
			// The first three MHT entries in FileLastModifiedComparator order survive; later ones
			// go to deleteMhtDirectory, which skips non-directories.
			if (cacheCount < 3) {
				cacheCount++;
				continue;
			}
			deleteMhtDirectory(curFile);
		}
	}

	/**
	 * 拡張子がMHTまたはMHTMLかチェックします.
	 *
	 * @param name ファイル名
	 * @return 真の場合はMHTまたはMHTMLです。
	 */
	static final boolean isMhtFile(String name) {
		return (name.endsWith(".mht") || name.endsWith(".mhtml"));
	}

	/**
	 * 検索するホームディレクトリを取得します.
	 *
	 * @param context コンテキスト
	 * @return 検索パス
	 */
	static final List<String> getHomeDirectoryList(Context context) {
		List<String> homeDirectoryList;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String homeDir = prefs.getString("homeDirectory", "");
		
		if (homeDir.equals("")) {
			homeDirectoryList = listStorageRoots();
		} else {
			homeDirectoryList = new ArrayList<String>();
			homeDirectoryList.add(homeDir.trim());
		}
		
		return homeDirectoryList;	
	}

	/**
	 * cacheに存在するMHTファイルを削除します.
	 *
	 * @param cacheDirectory キャッシュディレクトリ
	 */
	static final void deleteMhtFiles(File cacheDirectory) {
		// ファイルリスト
		File[] filesList = cacheDirectory.listFiles();
		if (filesList != null) {
			final int length = filesList.length;
			for (int i = 0; i < length; i++) {
				String fileName = filesList[i].getName();
				if (isMhtFile(fileName)) {
					deleteMhtDirectory(filesList[i]);
				}
			}
		}
	}

	/**
	 * 書き込み可能なキャッシュが存在するか確認します.<br>
	 * 書き込み可能なディレクトリが存在しない場合はtoastを表示します.<br>
	 *
	 * @param context コンテキスト
	 * @return trueの場合はキャッシュが存在します
	 */
	static final boolean ensureCacheDirectory(Context context) {
		// キャッシュディレクトリがない場合は作成する
		File cacheDirectory = new File(getCacheDirectory(context));
		// canWrite is tested first because mkdirs returns false for a directory that already
		// exists; a missing one is created here.
		if (cacheDirectory.canWrite() || cacheDirectory.mkdirs()) {
			return true;
		}
		
		Toast.makeText(context, R.string.cacheDirectoryNotWrite, Toast.LENGTH_LONG).show();
		return false;
	}
	
	/**
	 * キャッシュを削除します.<br>
	 * 常にtrueを返します.<br>
	 *
	 * @param target 消したいファイル/ディレクトリ
	 * @return 成功 (※MHTのみ対応)
	 */
	static final boolean deleteMhtDirectory(File target) {
		// Non-directories and non-MHT names are left alone yet still report true, so callers can
		// pass any entry.
		if (!target.isDirectory() || !isMhtFile(target.getName())) {
			return true;
		}
		
		String[] list = target.list();
		int listCount = list.length;
		for (int i = 0; i < listCount; i++) {
			// Only direct children are removed; File.delete on the directory then succeeds only if
			// that emptied it.
			new File(target, list[i]).delete();
		}
		target.delete();
	
		return true;
	}
}
