/*
 * Drives the settings screen, the About screen and the crash report through Robolectric, and
 * checks the listeners that validate folder paths and the helpers that apply orientation and
 * theme. Tests change values through preference clicks and dialogs or by writing SharedPreferences
 * directly, then read back the stored values, summaries, toasts and started intents. The crash
 * test crashes a real thread, so it depends on AppInitializer being installed by a list screen
 * launch and on its file surviving until the next launch.
 */
package com.dramedex.mhtviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8 and 9: settings, About and the bug report, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static MhtPreferenceActivity settings() {
		return Robolectric.buildActivity(MhtPreferenceActivity.class).setup().get();
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static MhtListActivity launchList() {
		return Robolectric.buildActivity(MhtListActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@Test
	public void homeDirectoryIsChosenInTheFolderBrowser() throws Exception {
		// The home folder holds two folders and one file; the browser lists only the folders, each
		// with a trailing "/".
		File home = Fixtures.folder("a/inner/", "b/", "file.mht");
		Fixtures.prefs().edit().putString("homeDirectory", home.getPath()).commit();
		MhtPreferenceActivity activity = settings();
		Preference pref = activity.findPreference("homeDirectory");
		pref.performClick(activity.getPreferenceScreen());
		String[] rows = new String[2];
		for (int i = 0; i < 2; i++) {
			rows[i] = shadowOf(latest()).getItems()[i].toString();
		}
		assertEquals(Arrays.asList("a/", "b/"), Fixtures.sorted(rows));

		// Choosing "a/" moves into that folder, and the dialog title shows its path.
		shadowOf(latest()).clickOnItem(Arrays.asList(shadowOf(latest()).getItems()).indexOf("a/"));
		assertEquals(home.getPath() + "/a", shadowOf(latest()).getTitle());
		// The neutral button goes up one level, back to home.
		Fixtures.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(home.getPath(), shadowOf(latest()).getTitle());
		// The negative button cancels, so the saved home directory is unchanged.
		Fixtures.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(home.getPath(), Fixtures.prefs().getString("homeDirectory", null));

		shadowOf(latest()).clickOnItem(Arrays.asList(shadowOf(latest()).getItems()).indexOf("b/"));
		// The positive button saves the folder being shown, here home/b.
		Fixtures.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(home.getPath() + "/b", Fixtures.prefs().getString("homeDirectory", null));
		// Building the view refreshes the summary from the saved value.
		pref.getView(null, activity.getListView());
		assertEquals(home.getPath() + "/b", pref.getSummary());

		// The root has no parent, so a toast is shown instead of moving up.
		new DirectorySelectDialog(activity).showParentDirectory("/");
		assertEquals(activity.getString(R.string.no_parent_directory), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cacheFolderSortOrientationAndThemeAreKeptWithTheirSummaries() throws Exception {
		MhtPreferenceActivity activity = settings();
		EditTextPreference workingArea = (EditTextPreference) activity.findPreference("workingArea");
		// Neither "new" nor "new/cache" exists yet; accepting the path creates both.
		File missing = new File(Fixtures.folder(), "new/cache");
		workingArea.performClick(activity.getPreferenceScreen());
		workingArea.getEditText().setText(missing.getPath());
		Fixtures.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(missing.isDirectory());
		assertEquals(missing.getPath(), Fixtures.prefs().getString("workingArea", null));
		assertEquals(missing.getPath(), workingArea.getSummary());

		((ListPreference) activity.findPreference("sortBy")).setValue("42");
		((ListPreference) activity.findPreference("theme")).setValue("23");
		((ListPreference) activity.findPreference("orientation")).setValue("12");
		// Each stored value is shown as its label in the summary: "42" as "As listed", "23" as
		// "Dark", "12" as "Landscape".
		assertEquals("As listed", activity.findPreference("sortBy").getSummary());
		assertEquals("Dark", activity.findPreference("theme").getSummary());
		assertEquals("Landscape", activity.findPreference("orientation").getSummary());
		// The orientation is applied to the settings screen at once.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		Fixtures.prefs().edit().putString("__list_folder", Fixtures.folder().getPath()).commit();
		MhtListActivity list = launchList();
		// A screen started later picks up the saved theme and orientation too.
		assertEquals(android.R.style.Theme_DeviceDefault, list.getThemeResId());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, list.getRequestedOrientation());
	}

	@Test
	public void menuClearsEverySettingAndRestartsOrGoesBack() throws Exception {
		Fixtures.prefs().edit().putString("__list_folder", "/sdcard").putString("theme", "22").commit();
		MhtPreferenceActivity activity = settings();
		// Menu.FIRST removes every preference, including ones not shown on the screen such as
		// "__list_folder", and restarts the settings screen.
		shadowOf(activity).clickMenuItem(android.view.Menu.FIRST);
		assertTrue(Fixtures.prefs().getAll().isEmpty());
		assertTrue(activity.isFinishing());
		assertEquals(MhtPreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity = settings();
		// Menu.FIRST + 2 only closes the screen.
		shadowOf(activity).clickMenuItem(android.view.Menu.FIRST + 2);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndOpensEachPage() throws Exception {
		MhtPreferenceActivity activity = settings();
		// The sixth preference, index 5, opens the About screen.
		Preference about = activity.getPreferenceScreen().getPreference(5);
		about.performClick(activity.getPreferenceScreen());
		AboutActivity screen = Fixtures.startNext(activity);
		assertEquals("Version 1.0", ((android.widget.TextView) screen.findViewById(R.id.version_name)).getText());
		assertEquals("VersionCode 1", ((android.widget.TextView) screen.findViewById(R.id.version_code)).getText());

		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// Children 2 to 4 of the About layout each open a web page with ACTION_VIEW.
		for (int i = 2; i < 5; i++) {
			layout.getChildAt(i).performClick();
			Intent page = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertTrue(page.getData().getScheme().startsWith("http"));
		}
	}

	@Test
	public void uncaughtExceptionIsOfferedForReportOnce() throws Exception {
		// initialize skips registering while an AppInitializer is already the default, so the
		// default is cleared to let this launch install one for this test; with no earlier handler
		// left, the crash below is only recorded.
		Thread.setDefaultUncaughtExceptionHandler(null);
		Fixtures.prefs().edit().putString("__list_folder", Fixtures.folder().getPath()).commit();
		launchList();
		// Counts the dialogs so far so the report dialog can be told apart.
		int shown = ShadowDialog.getShownDialogs().size();
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		// The thread dies with an uncaught exception, which the handler writes to bug_report.txt;
		// join waits until it has been written.
		crash.start();
		crash.join();

		MhtListActivity list = launchList();
		// The next launch finds the record and shows exactly one more dialog.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		Fixtures.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		String url = shadowOf(list).getNextStartedActivity().getDataString();
		// The first line of the trace, "class: message", becomes the title passed to the report,
		// followed by the body.
		assertTrue(url.contains("&title=" + URLEncoder.encode("java.lang.IllegalStateException: boom", "UTF-8") + "&body="));
		// The body carries the stack frames, which include this test class.
		assertTrue(url.contains(URLEncoder.encode("at " + SettingsTest.class.getName(), "UTF-8")));

		list = launchList();
		// The record was deleted when it was shown, so the next launch shows no dialog.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

		crash = new Thread(() -> {
			throw new IllegalStateException("again");
		});
		crash.start();
		crash.join();
		list = launchList();
		// Cancelling a second report starts nothing.
		Fixtures.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void directoryChecksAndDisplayValues() throws Exception {
		MhtPreferenceActivity activity = settings();
		File dir = Fixtures.folder("plain");
		File plain = new File(dir, "plain");
		MhtPreferenceChangeListener readable = new MhtPreferenceChangeListener(activity);
		// Spaces around the path are accepted, so the value must be trimmed before it is checked.
		assertTrue(readable.onPreferenceChange(null, " " + dir.getPath() + " "));
		// A file is refused with a toast naming it.
		assertFalse(readable.onPreferenceChange(null, plain.getPath()));
		assertEquals(plain + " is not Directory", ShadowToast.getTextOfLatestToast());
		assertFalse(readable.onPreferenceChange(null, null));

		MhtPreferenceValueListener writable = new MhtPreferenceValueListener(activity);
		assertTrue(writable.onPreferenceChange(null, dir.getPath()));
		// A path under a file cannot be created, so it is refused as not writable.
		assertFalse(writable.onPreferenceChange(null, plain.getPath() + "/cache"));
		assertEquals(plain + "/cache can not Write", ShadowToast.getTextOfLatestToast());

		// A missing value (null) falls back to no set orientation and to the app's own theme.
		String[] orientations = { "11", "12", "13", null };
		int[] orientationValues = { ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED };
		String[] themes = { "21", "22", "23", null };
		int[] themeValues = { R.style.mhtTheme, android.R.style.Theme_DeviceDefault_Wallpaper,
				android.R.style.Theme_DeviceDefault, R.style.mhtTheme };
		for (int i = 0; i < 4; i++) {
			Fixtures.prefs().edit().putString("orientation", orientations[i]).putString("theme", themes[i]).commit();
			MhtPreferenceActivity.applyOrientation(activity);
			MhtPreferenceActivity.applyTheme(activity);
			assertEquals(orientationValues[i], activity.getRequestedOrientation());
			assertEquals(themeValues[i], activity.getThemeResId());
		}
	}
}
