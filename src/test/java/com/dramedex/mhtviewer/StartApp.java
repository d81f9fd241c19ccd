package com.dramedex.mhtviewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as the launcher would (see README):
 * mvn -q test -Dtest=StartApp -Dfolder=/some/folder [-Dfile=/some/folder/page.mht]
 * Not picked up by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without -Dfolder the home directory is saved as an empty string.
		Fixtures.prefs().edit().putString("homeDirectory", System.getProperty("folder", "")).commit();
		MhtListActivity list = Robolectric.buildActivity(MhtListActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// With no list folder saved, the launch asks for the folder screen, which startNext then
		// builds.
		MhtFolderSelectActivity folders = Fixtures.startNext(list);
		// The folder scan runs as a background task, so its results appear only after waiting.
		Fixtures.waitForTasks();
		ExpandableListAdapter adapter = folders.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			System.out.println(((Map<?, ?>) adapter.getGroup(g)).get("DirName"));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				System.out.println("  " + ((Map<?, ?>) adapter.getChild(g, c)).get("FileName"));
			}
		}
		String file = System.getProperty("file");
		if (file != null) {
			MhtViewerActivity viewer = Robolectric.buildActivity(MhtViewerActivity.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + new File(file).getAbsolutePath()))).setup().get();
			Fixtures.waitForTasks();
			WebView webView = (WebView) viewer.findViewById(R.id.main_webview);
			System.out.println("viewer loaded " + shadowOf(webView).getLastLoadedUrl());
			File cache = new File(MhtStorage.getCacheDirectory(viewer), viewer.mhtName);
			// list returns null when the page was not cached, which the loop treats as nothing to
			// print.
			String[] cached = cache.list();
			for (int i = 0; cached != null && i < cached.length; i++) {
				System.out.println("  cached " + new File(cache, cached[i]));
			}
		}
	}
}
