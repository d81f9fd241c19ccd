package com.dramedex.mhtviewer;

/**
 * フォルダの表示用オブジェクト.
 */
public final class MhtFolderEntry {

	/** パス (詳細情報用). */
	private String path;
	
	/** ファイル名 (詳細情報用). */
	private String[] files;

	// --------------------------------------------------------------------
	// 公開メソッド
	// --------------------------------------------------------------------

	/**
	 * 初期化.
	 * [path] パス (詳細情報)
	 * [files] ファイル名 (詳細情報) 
	 */
	MhtFolderEntry(String path, String[] files) {
		this.path = path;
		this.files = files;
	}

	/** パスを取得. */
	public final String getPath() {
		return path;
	}

	/** ファイル名を取得. */
	public final String[] getFiles() {
		// The same array passed to the constructor is returned; MhtFolderScanTask sorts it in
		// place.
		return files;
	}
}
