package com.dramedex.mhtviewer;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last modification time, newest first.
 */
final class FileLastModifiedComparator implements Comparator<Object> {
	@Override
	public int compare(Object leftSide, Object rightSide) {
		return Long.valueOf(((File) rightSide).lastModified()).compareTo(Long.valueOf(((File) leftSide).lastModified()));
	}
}
