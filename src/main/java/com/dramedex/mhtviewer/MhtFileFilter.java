/*
 * Accepts entries by name alone, true for names ending in .mht or .mhtml, so a directory with such
 * a name passes as well.
 */
package com.dramedex.mhtviewer;

import java.io.File;
import java.io.FilenameFilter;

/**
 * MHTまたはMHTMLのファイルのみ走査対象とするフィルタ.
 */
final class MhtFileFilter implements FilenameFilter {

	// --------------------------------------------------------------------
	// 公開メソッド
	// --------------------------------------------------------------------

	/**
	 * ファイル名チェックを行う.
	 * [dir] フォルダ
	 * [name] 名称
	 * @return 対象となるファイルの場合はtrue、それ以外はfalse
	 */
	@Override
	public final boolean accept(File dir, String name) {
		return MhtStorage.isMhtFile(name);
	}
}
