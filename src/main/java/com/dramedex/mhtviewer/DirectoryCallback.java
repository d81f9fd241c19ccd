package com.dramedex.mhtviewer;

/**
 * 選択結果.
 */
public interface DirectoryCallback {

	/**
	 * 選択されたときの処理.
	 * [path] ディレクトリ (未選択時はnullを渡す)
	 */
	void select(String path);
}
