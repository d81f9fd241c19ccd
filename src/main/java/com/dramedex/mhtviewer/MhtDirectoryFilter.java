/*
 * Accepts entries whose name ends in .mht or .mhtml and that are directories; the cheap name test
 * runs first so the file system is checked only for matching names.
 */
package com.dramedex.mhtviewer;

import java.io.File;
import java.io.FilenameFilter;

/**
 * MHT/MHTMLファイル名と一致するフォルダに絞り込みます.
 */
final class MhtDirectoryFilter implements FilenameFilter {

    // --------------------------------------------------------------------
    // 公開メソッド
    // --------------------------------------------------------------------

    /**
     * ファイル名チェックを行う.
     * [dir] フォルダ
     * [name] 名称
     * @return 対象なる場合はtrue、それ以外はfalse
     */
    @Override
    public final boolean accept(File dir, String name) {
        return MhtStorage.isMhtFile(name) && new File(dir, name).isDirectory();
    }
}
