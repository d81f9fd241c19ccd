/*
 * Sorts files newest first by comparing the right file's modification time with the left's, so a
 * later time orders earlier.
 */
package com.dramedex.mhtviewer;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last modification time, newest first.
 */
final class FileLastModifiedComparator implements Comparator<File> {
	@Override
	public int compare(File leftSide, File rightSide) {
		return Long.valueOf(rightSide.lastModified()).compareTo(Long.valueOf(leftSide.lastModified()));
	}
}
