package com.dramedex.mhtviewer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 2 and 6: the file list, the folder screen and the recent list. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

	@Test
	public void launcherListsTheSavedFolderSortedByName() throws Exception {
		File dir = Fixtures.folder("b.mht", "a.mhtml", "c.txt");
		Fixtures.prefs().edit().putString("__list_folder", dir.getPath()).commit();
		MhtListActivity list = Robolectric.buildActivity(MhtListActivity.class, new Intent(Intent.ACTION_MAIN))
				.setup().get();
		ListAdapter adapter = list.getListAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("a.mhtml", adapter.getItem(0));
		assertEquals("b.mht", adapter.getItem(1));
	}
}
