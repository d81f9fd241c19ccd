/*
 * Test helpers used by every test class and by StartApp: they build temporary folders, read the
 * default preferences, wait for background work, press dialog buttons and start the screen an
 * activity asked for. They act on Robolectric's main looper and on AsyncTask's serial executor, so
 * results posted by tasks are visible once they return.
 */
package com.dramedex.mhtviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the tests and the start class: folders, settings, background tasks, started screens. */
final class Fixtures {

	/** A new folder holding the given entries: a name ending in "/" is a folder, any other a file. */
	static File folder(String... names) throws IOException {
		// Each call gets a new temporary folder with the prefix "mht", so tests do not see each
		// other's files.
		File dir = Files.createTempDirectory("mht").toFile();
		for (String name : names) {
			// A nested name such as "sub/b.mhtml" works because write creates the parent folders
			// first.
			write(new File(dir, name), name.endsWith("/") ? null : "x");
		}
		return dir;
	}

	/** Writes text into a file (or makes a folder for no text), with its parents. */
	static File write(File file, String text) throws IOException {
		if (text == null) {
			file.mkdirs();
			return file;
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// ISO-8859-1 maps each char below 256 to one byte, so a test can put raw bytes, such
			// as Shift_JIS, in a file by writing them as chars.
			out.write(text.getBytes("ISO-8859-1"));
		}
		return file;
	}

	/** The names in sorted order. */
	static List<String> sorted(String[] names) {
		// Sorts the given array in place, and the list returned is backed by it.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Waits for every AsyncTask started so far, then runs what they posted to the main thread. */
	static void waitForTasks() throws Exception {
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		// The serial executor runs tasks in order, so this empty task finishes only after every
		// task queued before it; get fails after 30 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(30, TimeUnit.SECONDS);
		// Runs what the finished tasks posted to the main thread, such as their result callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of the dialog shown last and runs what the click posted. */
	static void clickDialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen that the given one asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T startNext(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup takes the new screen through create, start and resume, as a real start would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
