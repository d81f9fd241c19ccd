/*
 * Opens an MHT archive, named either by a view intent or by the list's extras, and shows its
 * decoded main page in a web view. The page shown is the archive's cache directory plus mht.htm,
 * the name MhtLoader gives the first html part. A cache not older than the archive is loaded
 * directly; otherwise an MhtLoader is started, which loads the page when decoding ends. The
 * options menu saves and restores the scroll position per page URL, closes the view, or offers a
 * list of encodings.
 */
package com.dramedex.mhtviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;

/**
 * Main activity.
 */
public final class MhtViewerActivity extends Activity {
	/**
	 * Path of the MHT file, its name and the path of its cached page.
	 */
	String mhtPath, mhtName, cachePath;

	/**
	 * MHT decoder
	 */
	MhtLoader loader;

	/**
	 * This activity.
	 */
	final Activity activity = this;

	/**
	 * Configure the webview.
	 * 
	 * @param activity
	 *            Current activity
	 * @param webview
	 *            Target webview
	 */
	private void configureWebView(Activity activity, WebView webview) {
		// JavaScript and zoom are turned on for the cached page.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);

		// The progress dialog is shown at once and given to the chrome client, which receives the
		// page's load progress.
		ProgressDialog progressDialog = new MhtProgressDialog(this, activity, webview, activity);
		progressDialog.setMessage("loading");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();

		webview.setWebChromeClient(new MhtWebChromeClient(this, progressDialog));
	}

	/**
	 * Create the dialog that displays the scroll buttons and the seekbar.
	 * @param activity Current activity
	 * @param webview Target webview
	 */
	private void setupSeekDialog(Activity activity, WebView webview) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.seekBarDialog);
		View seekDialog = inflater.inflate(R.layout.seek_dialog, layout);
		SeekBar seekBar = (SeekBar) seekDialog.findViewById(R.id.seekBarTitle);
		ImageButton seekBarButton = (ImageButton) activity.findViewById(R.id.seekBarButtonTitle);

		// One dialog is built here and reused; the title button's listener gets it with the seek
		// bar, and seek bar changes go to MhtSeekBarListener together with the web view.
		final Dialog dialog = new AlertDialog.Builder(activity).setView(seekDialog).create();
		dialog.setCanceledOnTouchOutside(true);

		seekBarButton.setOnClickListener(new MhtScrollPositionClickListener(this, activity, seekBar, dialog));

		Button seekBarButtonUp = (Button) seekDialog.findViewById(R.id.seekBarbuttonUp);
		seekBarButtonUp.setOnClickListener(new MhtResetProgressClickListener(this, seekBar));

		Button seekBarButtonDown = (Button) seekDialog.findViewById(R.id.seekBarbuttonDown);
		seekBarButtonDown.setOnClickListener(new MhtFullProgressClickListener(this, seekBar));

		seekBar.setOnSeekBarChangeListener(new MhtSeekBarListener(this, webview));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mht_view);

		// Without a usable cache directory nothing can be decoded, so the preference screen is
		// opened instead.
		if (MhtStorage.ensureCacheDirectory(this)) {
			AppInitializer.initialize(this);
			boolean isMhtFile = true;
			MhtPreferenceActivity.applyOrientation(this);

			Intent intent = getIntent();
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				// The intent data is URL-decoded so that escaped characters in the path match the
				// file name on disk.
				String filename = URLDecoder.decode(String.valueOf(intent.getData()));

				if (!MhtStorage.isMhtFile(filename)) {
					Toast.makeText(this, R.string.no_mht_file, Toast.LENGTH_LONG).show();
					isMhtFile = false;
				}

				if (isMhtFile) {
					String[] parts = (intent.getScheme().equals("content")) ? filename
							.split("//com.android.htmlfileprovider|//") : filename.split("//");

					this.mhtPath = parts[1];
					// The archive name is the last path segment, e.g. "a.mht", which also names
					// its cache directory.
					this.mhtName = mhtPath.replaceAll(".+/([^?]+)", "$1");
					this.cachePath = MhtStorage.getCacheDirectory(this).concat(mhtName).concat("/mht.htm");
				}
			} else {
				// Without a view intent, name and path come from the extras set by the caller.
				this.mhtName = intent.getStringExtra("clickFileName");
				this.mhtPath = intent.getStringExtra("clickPath");
				this.cachePath = MhtStorage.getCacheDirectory(this).concat(mhtName).concat("/mht.htm");
			}
			
			if (!isMhtFile) {
				finish();
			} else {
				final File fileCache = new File(this.cachePath);
				final File file = new File(this.mhtPath);

				// Opening needs either the archive or an earlier cache of it.
				if (!file.exists() && !fileCache.exists()) {
					Toast.makeText(this, "File does not exist", Toast.LENGTH_LONG).show();
					finish();
				} else {
					String cacheUrl = "file://" + this.cachePath;
					WebView webView = (WebView) activity.findViewById(R.id.main_webview);

					// Cache exists and is not older than the MHT file.
					if (fileCache.exists() && fileCache.lastModified() >= file.lastModified()) {
						configureWebView(activity, webView);
						setupSeekDialog(activity, webView);
						webView.loadUrl(cacheUrl);
					} else {
						// Decoding runs in the background and MhtLoader loads cacheUrl when it
						// ends, so the web view is set up here without loading a page.
						this.loader = new MhtLoader(this, file, mhtName, cacheUrl);
						loader.execute();

						configureWebView(activity, webView);
						setupSeekDialog(activity, webView);
					}
				}
			}
		} else {
			startActivity(new Intent(this, MhtPreferenceActivity.class));
	   	}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		// Item ids match the cases in onOptionsItemSelected; the encoding item is added before the
		// list item.
		menu.add(0, 0, 0, R.string.menu_maker_set).setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(0, 1, 0, R.string.menu_maker_read).setIcon(android.R.drawable.ic_input_get);
		menu.add(0, 3, 0, R.string.encoding).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		menu.add(0, 2, 0, R.string.menu_mht_list).setIcon(android.R.drawable.ic_menu_directions);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		WebView webview = (WebView) findViewById(R.id.main_webview);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		switch (item.getItemId()) {
		case 0:
			// The scroll position is stored in the default preferences with the page URL as key,
			// so each page keeps one mark.
			int currentPosition = webview.getScrollY();
			prefs.edit().putInt(webview.getUrl(), currentPosition).commit();
			result = true;
			break;
		case 1:
			// Without a saved mark the page goes back to the top.
			int position = prefs.getInt(webview.getUrl(), 0);
			webview.scrollTo(0, position);
			result = true;
			break;
		case 2:
			finish();
			result = true;
			break;
		case 3:
			// Select encoding.
			String[] encodings = { 
				"UTF-8",
				"ISO-8859-1",
				"ISO-8859-15",
				"Windows-1252",
				"US-ASCII",
				"ISO-8859-2",
				"ISO-8859-16",
				"Windows-1250",
				"ISO-8859-3",
				"ISO-8859-13",
				"Windows-1257",
				"ISO-8859-4",
				"ISO-8859-10",
				"ISO-8859-14",
				"ISO-8859-9",
				"Windows-1254",
				"Windows-1258",
				"ISO-8859-5",
				"KOI8-R",
				"Windows-1251",
				"ISO-8859-7",
				"Windows-1253",
				"ISO-8859-6",
				"Windows-1256",
				"ISO-8859-8",
				"Windows-1255",
				"TIS-620",
				"Big5",
				"Big5-HKSCS",
				"x-EUC-TW",
				"GBK",
				"GB18030",
				"ISO2022_CN_CNS",
				"ISO2022_CN_GB",
				"Shift_JIS",
				"ISO-2022-JP",
				"EUC-JP",
				"EUC-KR",
				"ISO-2022-KR"
			};
			// The chosen encoding is handled by MhtOpenFileListener, which gets the same array as
			// the dialog items.
			new AlertDialog.Builder(this)
				.setTitle("Encoding select")
				.setItems(encodings, new MhtOpenFileListener(this, encodings))
				.show();
			result = true;
			break;
		}

		return result;
	}
}
