/*
 * Drives the file list, the folder screen and the recent list through Robolectric, and checks the
 * MhtStorage rules they depend on. Each test saves preferences such as "__list_folder",
 * "homeDirectory" and "workingArea" before launching, then reads adapters, started intents and
 * toasts to see what the screen did. Cached pages are folders named like MHT files inside the
 * cache folder, each given a modification time so that their order is known.
 */
package com.dramedex.mhtviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 6: the file list, the folder screen and the recent list, and the storage rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

	private static MhtListActivity launch() {
		return Robolectric.buildActivity(MhtListActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	private static List<Object> items(ListAdapter adapter) {
		List<Object> items = new ArrayList<Object>();
		// A null adapter gives an empty list instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	/** Each folder the folder screen shows, followed by its files. */
	private static List<Object> shown(MhtFolderSelectActivity folders) {
		List<Object> shown = new ArrayList<Object>();
		ExpandableListAdapter adapter = folders.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Groups and children are maps; the folder path sits under "DirName" and the file name
			// under "FileName".
			shown.add(((Map<?, ?>) adapter.getGroup(g)).get("DirName"));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				shown.add(((Map<?, ?>) adapter.getChild(g, c)).get("FileName"));
			}
		}
		return shown;
	}

	/** Makes cached pages (folders named like MHT files) in the cache folder, oldest first. */
	private static File cachePages(String... names) {
		File cache = new File(MhtStorage.getCacheDirectory(RuntimeEnvironment.getApplication()));
		for (int i = 0; i < names.length; i++) {
			File page = new File(cache, names[i]);
			page.mkdirs();
			// Each entry is 1000000 ms (1000 s) newer than the one before, so with "old.mht",
			// "new.mhtml" the second is the newer.
			page.setLastModified(1000000000000L + i * 1000000L);
		}
		return cache;
	}

	private static ListView recent(MhtListActivity list) {
		return (ListView) list.findViewById(R.id.recent);
	}

	@Test
	public void launcherListsTheSavedFolderSortedByNameAndOpensATappedFile() throws Exception {
		File dir = Fixtures.folder("b.mht", "a.mhtml", "c.txt");
		Fixtures.prefs().edit().putString("__list_folder", dir.getPath()).commit();
		MhtListActivity list = launch();
		// c.txt is left out because only .mht and .mhtml are listed, and the order is by name, so
		// "a.mhtml" comes before "b.mht".
		assertEquals(Arrays.asList("a.mhtml", "b.mht"), items(list.getListAdapter()));

		ListView listView = list.getListView();
		// Position 1 is "b.mht" in the sorted list.
		listView.performItemClick(list.getListAdapter().getView(1, null, listView), 1, 1);
		Intent viewer = shadowOf(list).getNextStartedActivity();
		assertEquals(MhtViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The path passed to the viewer is the saved folder joined with the tapped name by "/".
		assertEquals(dir.getPath() + "/b.mht", viewer.getStringExtra("clickPath"));
		assertEquals("b.mht", viewer.getStringExtra("clickFileName"));
	}

	@Test
	public void withNoFolderSavedTheLauncherAsksForOneAndListsItOnReturn() throws Exception {
		MhtListActivity list = launch();
		Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(MhtFolderSelectActivity.class.getName(), asked.getComponent().getClassName());

		File dir = Fixtures.folder("x.mht");
		Fixtures.prefs().edit().putString("__list_folder", dir.getPath()).commit();
		// Even a cancelled result makes the list read "__list_folder" again, which the test saved
		// while the folder screen was meant to be open.
		shadowOf(list).receiveResult(asked, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("x.mht"), items(list.getListAdapter()));
	}

	@Test
	public void menuOpensTheFolderScreenClearsRecentAndRestartsAfterSettings() throws Exception {
		Fixtures.prefs().edit().putString("__list_folder", Fixtures.folder().getPath()).commit();
		// Two cached pages, so the recent list starts with two rows.
		File cache = cachePages("old.mht", "new.mhtml");
		MhtListActivity list = launch();
		assertEquals(2, recent(list).getAdapter().getCount());

		// Menu item 0 opens the folder screen and waits for its result.
		shadowOf(list).clickMenuItem(0);
		assertEquals(MhtFolderSelectActivity.class.getName(),
				shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Item 1 empties the cache folder and the recent list at once.
		shadowOf(list).clickMenuItem(1);
		assertEquals(0, cache.list().length);
		assertEquals(0, recent(list).getAdapter().getCount());

		shadowOf(list).clickMenuItem(2);
		Intent settings = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(MhtPreferenceActivity.class.getName(), settings.getComponent().getClassName());
		// On return from settings the list finishes and starts a new copy of itself, so changed
		// settings take effect.
		shadowOf(list).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(list.isFinishing());
		assertEquals(MhtListActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void folderScreenShowsEachFolderWithMhtFilesButNotTheCacheAndOpensATappedFile() throws Exception {
		// "empty/" and "note.txt" hold no MHT file; "cache" matches workingArea, so its pages are
		// not listed even though they are named like MHT files.
		File home = Fixtures.folder("a.mht", "note.txt", "sub/b.mhtml", "sub/deep/c.mht", "empty/",
				"cache/page.mht/mht.htm", "cache/d.mht");
		Fixtures.prefs().edit().putString("homeDirectory", home.getPath())
				.putString("workingArea", home.getPath() + "/cache").commit();
		MhtFolderSelectActivity folders = Robolectric.buildActivity(MhtFolderSelectActivity.class).setup().get();
		Fixtures.waitForTasks();
		// Each folder with MHT files is shown once, in the order home, sub, sub/deep, each
		// followed by its own files only.
		assertEquals(Arrays.asList(home.getPath(), "a.mht", home.getPath() + "/sub", "b.mhtml",
				home.getPath() + "/sub/deep", "c.mht"), shown(folders));

		// Group 1, child 0 is "b.mhtml" in the sub folder; tapping it saves that folder as the
		// list folder, starts the viewer and closes this screen.
		folders.onChildClick(folders.getExpandableListView(), null, 1, 0, 0);
		assertEquals(home.getPath() + "/sub", Fixtures.prefs().getString("__list_folder", null));
		Intent viewer = shadowOf(folders).getNextStartedActivity();
		assertEquals(home.getPath() + "/sub/b.mhtml", viewer.getStringExtra("clickPath"));
		assertEquals("b.mhtml", viewer.getStringExtra("clickFileName"));
		assertTrue(folders.isFinishing());
	}

	@Test
	public void withNoHomeDirectoryTheFolderScreenScansExternalStorage() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		Fixtures.write(new File(storage, "saved/s.mht"), "x");
		MhtFolderSelectActivity folders = Robolectric.buildActivity(MhtFolderSelectActivity.class).setup().get();
		Fixtures.waitForTasks();
		// With no homeDirectory saved, the scan starts at external storage, so "saved" is found
		// there.
		assertEquals(Arrays.asList(storage.getAbsolutePath() + "/saved", "s.mht"), shown(folders));
	}

	@Test
	public void recentListLongPressViewsOrDeletesACachedPage() throws Exception {
		File dir = Fixtures.folder();
		Fixtures.prefs().edit().putString("__list_folder", dir.getPath()).commit();
		File cache = cachePages("a.mht", "b.mht");
		MhtListActivity list = launch();
		ListView recent = recent(list);
		assertEquals(Arrays.asList("a.mht", "b.mht"), items(recent.getAdapter()));

		// A long press on row 0 ("a.mht") opens a dialog; its positive button views the page.
		recent.getOnItemLongClickListener().onItemLongClick(recent, recent.getAdapter().getView(0, null, recent), 0, 0);
		Fixtures.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent viewer = shadowOf(list).getNextStartedActivity();
		// The viewer gets the list folder joined with the page name, not the path of the cached
		// folder.
		assertEquals(dir.getPath() + "/a.mht", viewer.getStringExtra("clickPath"));

		recent.getOnItemLongClickListener().onItemLongClick(recent, recent.getAdapter().getView(0, null, recent), 0, 0);
		// The negative button deletes that cached page and refreshes the list, leaving only
		// "b.mht".
		Fixtures.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(new File(cache, "a.mht").exists());
		assertEquals(Arrays.asList("b.mht"), items(recent(list).getAdapter()));
	}

	@Test
	public void unwritableCacheFolderShowsAToastAndOpensTheSettings() throws Exception {
		// "plain" is a file, so the cache folder "plain/cache" cannot be made under it.
		File plain = new File(Fixtures.folder("plain"), "plain");
		Fixtures.prefs().edit().putString("__list_folder", plain.getParent())
				.putString("workingArea", plain.getPath() + "/cache").commit();
		MhtListActivity list = launch();
		// An unusable cache folder shows a toast and sends the user to settings at launch.
		assertEquals(list.getString(R.string.cacheDirectoryNotWrite), ShadowToast.getTextOfLatestToast());
		assertEquals(MhtPreferenceActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storageRules() throws Exception {
		assertTrue(MhtStorage.isMhtFile("a.mht") && MhtStorage.isMhtFile("a.mhtml"));
		// The check is case-sensitive and on the whole suffix: "A.MHT" and "a.mht.txt" do not
		// count.
		assertFalse(MhtStorage.isMhtFile("a.htm") || MhtStorage.isMhtFile("A.MHT") || MhtStorage.isMhtFile("a.mht.txt"));

		// Only folders named like MHT files go, with their direct children; plain files and other folders stay.
		File cache = Fixtures.folder("p.mht/mht.htm", "p.mht/pic.png", "plain.mht", "other/x.txt");
		// "p.mht" and its two files are removed; the plain file "plain.mht" and the folder "other"
		// stay.
		MhtStorage.deleteMhtFiles(cache);
		assertEquals(Arrays.asList("other", "plain.mht"), Fixtures.sorted(cache.list()));
		// A folder not named like an MHT file is left alone, so its file is still there.
		MhtStorage.deleteMhtDirectory(new File(cache, "other"));
		assertTrue(new File(cache, "other/x.txt").exists());

		// pruneOldest keeps the three newest MHT-named entries.
		File pages = Fixtures.folder();
		for (int i = 0; i < 5; i++) {
			// Five folders, 0.mht to 4.mht, each newer than the one before.
			File page = Fixtures.write(new File(pages, i + ".mht"), null);
			page.setLastModified(1000000000000L + i * 1000000L);
		}
		MhtStorage.pruneOldest(pages);
		// The two oldest, 0.mht and 1.mht, are removed.
		assertEquals(Arrays.asList("2.mht", "3.mht", "4.mht"), Fixtures.sorted(pages.list()));
	}
}
