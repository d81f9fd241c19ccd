/*
 * Decodes MHT files through the viewer screen and checks what lands in the cache folder, what the
 * WebView loads, and how the menu, the encoding choice and the seek dialog behave. mht assembles
 * test files from parts; open starts the viewer and waits for the decoding task, and cached points
 * at a file in that page's cache folder. The expected files show the decoder's rules: links to
 * stored parts become local names, others become absolute, parts are named by Content-ID,
 * Content-Location or filename, and nothing is written outside the cache.
 */
package com.dramedex.mhtviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 3, 4 and 5: the viewer, its menu and its seek dialog, and the decoder's rules. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	/**
	 * Base64 body for the image part, split by CRLF as inside an MHT file.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGA\r\n"
			+ "hKmMIQAAAABJRU5ErkJggg==";

	/**
	 * Quoted-printable HTML part: "=3D" decodes to "=", "=E9" to one byte, and "=" at a line end
	 * is a soft break that joins the lines.
	 */
	private static final String HTML = "Content-Type: text/html;\r\n\tcharset=\"ISO-8859-1\"\r\n"
			+ "Content-Transfer-Encoding: quoted-printable\r\nContent-Location: http://example.com/dir/index.html\r\n\r\n"
			+ "<html><head><link rel=3D\"stylesheet\" href=3D\"http://example.com/dir/s.css\"></head><body>Caf=E9 =\r\n"
			+ "<img src=3D\"http://example.com/img/pic.png?v=3D1\"><img src=3D\"cid:logo@x\"><a href=3D\"b.html\">b</a>"
			+ "</body></html>";

	/** A WebView whose page is 2000 high at scale 1.5, as a loaded page would be. */
	@Implements(WebView.class)
	public static class TallWebView extends ShadowWebView {
		/**
		 * Content height 2000 at scale 1.5 gives a page 3000 pixels high.
		 */
		@Implementation
		protected int getContentHeight() {
			return 2000;
		}

		@Implementation
		protected float getScale() {
			return 1.5f;
		}
	}

	/** MHT text: a multipart/related header, then each part (its headers, a blank line, its body). */
	private static String mht(String... parts) {
		StringBuilder text = new StringBuilder("MIME-Version: 1.0\r\nContent-Type: multipart/related;\r\n"
				+ "\tboundary=\"----=_Part\"\r\n\r\n");
		for (String part : parts) {
			text.append("------=_Part\r\n").append(part).append("\r\n\r\n");
		}
		// The closing line adds "--" after the boundary, ending the parts.
		return text.append("------=_Part--\r\n").toString();
	}

	private static File page(String text) throws Exception {
		return Fixtures.write(new File(Fixtures.folder(), "page.mht"), text);
	}

	private static MhtViewerActivity open(Intent intent) throws Exception {
		MhtViewerActivity viewer = Robolectric.buildActivity(MhtViewerActivity.class, intent).setup().get();
		Fixtures.waitForTasks();
		return viewer;
	}

	/** Opens the file as the list does. */
	private static MhtViewerActivity open(File file) throws Exception {
		return open(new Intent().putExtra("clickPath", file.getPath()).putExtra("clickFileName", file.getName()));
	}

	private static File cached(MhtViewerActivity viewer, String name) {
		return new File(MhtStorage.getCacheDirectory(viewer) + viewer.mhtName, name);
	}

	private static String read(File file, String charset) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), charset);
	}

	private static String loadedUrl(MhtViewerActivity viewer) {
		return shadowOf((WebView) viewer.findViewById(R.id.main_webview)).getLastLoadedUrl();
	}

	@Test
	public void viewerDecodesTheFileIntoTheCacheLoadsItAndLaterLoadsTheCacheAlone() throws Exception {
		File file = page(mht(HTML,
				"Content-Type: image/png\r\nContent-Transfer-Encoding: base64\r\n"
						+ "Content-Location: http://example.com/img/pic.png?v=1\r\n\r\n" + PNG,
				"Content-Type: text/css\r\nContent-Location: http://example.com/dir/s.css\r\n\r\n"
						+ "body { background: url(\"http://example.com/img/bg.gif?x=1\"); }",
				"Content-Type: image/gif\r\nContent-Transfer-Encoding: base64\r\nContent-ID: <logo@x>\r\n\r\n"
						+ "R0lGODlhAQABAAAAACw="));
		MhtViewerActivity viewer = open(file);
		// Links to stored parts become their local names, with the query dropped ("pic.png?v=1" to
		// "pic.png"); "cid:logo@x" becomes "logo@x"; "b.html" is not stored and becomes absolute
		// against the page's Content-Location.
		assertEquals("<html><head><link rel=\"stylesheet\" href=\"s.css\"></head><body>Caf\u00e9 <img src=\"pic.png\">"
				+ "<img src=\"logo@x\"><a href=\"http://example.com/dir/b.html\">b</a></body></html>",
				read(cached(viewer, "mht.htm"), "ISO-8859-1"));
		assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(cached(viewer, "pic.png").toPath()));
		// The URL in the stylesheet is rewritten too, and put in single quotes.
		assertEquals("body { background: url('bg.gif'); }", read(cached(viewer, "s.css"), "ISO-8859-1"));
		assertArrayEquals(Base64.decode("R0lGODlhAQABAAAAACw=", Base64.DEFAULT),
				Files.readAllBytes(cached(viewer, "logo@x").toPath()));
		assertEquals("file://" + cached(viewer, "mht.htm"), loadedUrl(viewer));

		// The file is made older than its cache, so a second open uses the cache.
		file.setLastModified(cached(viewer, "mht.htm").lastModified() - 1000);
		MhtViewerActivity again = open(file);
		// No decoding task is started; the cached page is loaded directly.
		assertNull(again.loader);
		assertEquals("file://" + cached(viewer, "mht.htm"), loadedUrl(again));
	}

	@Test
	public void viewIntentOpensMhtFilesAndRefusesOtherNamesAndMissingFiles() throws Exception {
		File file = page(mht(HTML));
		MhtViewerActivity viewer = open(new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + file.getPath())));
		assertEquals("file://" + cached(viewer, "mht.htm"), loadedUrl(viewer));
		assertTrue(cached(viewer, "mht.htm").exists());

		File gone = new File(file.getParent(), "gone.mht");
		// For content URIs the path after the authority is used, with either authority; a missing
		// file gives a toast and closes the viewer.
		viewer = open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.htmlfileprovider" + gone.getPath())));
		assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
		assertTrue(viewer.isFinishing());

		viewer = open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.files" + gone.getPath())));
		assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
		assertTrue(viewer.isFinishing());

		// A name not ending in .mht or .mhtml is refused before the file is read.
		viewer = open(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/page.html")));
		assertEquals(viewer.getString(R.string.no_mht_file), ShadowToast.getTextOfLatestToast());
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void declaredCharsetDecodesTheText() throws Exception {
		// The Shift_JIS bytes are carried as ISO-8859-1 chars so that Fixtures.write puts them in
		// the file unchanged.
		String word = new String("\u65e5\u672c\u8a9e".getBytes("Shift_JIS"), "ISO-8859-1");
		MhtViewerActivity viewer = open(page(mht("Content-Type: text/html; charset=\"Shift_JIS\"\r\n"
				+ "Content-Transfer-Encoding: 8bit\r\n\r\n<p>" + word + "</p>")));
		// The cached page keeps the declared charset, so reading it as Shift_JIS gives the
		// original text.
		assertEquals("<p>\u65e5\u672c\u8a9e</p>", read(cached(viewer, "mht.htm"), "Shift_JIS"));
	}

	@Test
	public void menuKeepsAndReadsTheMarkerReencodesAndGoesBack() throws Exception {
		MhtViewerActivity viewer = open(page(mht(HTML)));
		WebView webView = (WebView) viewer.findViewById(R.id.main_webview);
		webView.scrollTo(0, 120);
		// Menu item 0 keeps the scroll position 120 as a marker; item 1 returns to it after
		// scrolling away.
		shadowOf(viewer).clickMenuItem(0);
		webView.scrollTo(0, 0);
		shadowOf(viewer).clickMenuItem(1);
		assertEquals(120, webView.getScrollY());

		// Forced UTF-8 turns the ISO-8859-1 byte of "Caf=E9" into a replacement character.
		Fixtures.write(cached(viewer, "stale.txt"), "x");
		// Menu item 3 offers the encodings; item 0 forces UTF-8 and decodes the file again.
		shadowOf(viewer).clickMenuItem(3);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Fixtures.waitForTasks();
		assertFalse(cached(viewer, "stale.txt").exists());
		assertTrue(read(cached(viewer, "mht.htm"), "UTF-8").contains("Caf\ufffd <img"));

		// Menu item 2 closes the viewer.
		shadowOf(viewer).clickMenuItem(2);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void encodingOfAFileDeletedSinceOpeningReportsTheErrorAndClosesTheViewer() throws Exception {
		File file = page(mht(HTML));
		MhtViewerActivity viewer = open(file);
		file.delete();
		// Re-encoding reads the source file again, so deleting it makes the task fail with a toast
		// naming the path.
		shadowOf(viewer).clickMenuItem(3);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Fixtures.waitForTasks();
		assertTrue(ShadowToast.getTextOfLatestToast().contains(file.getPath()));
		assertTrue(viewer.isFinishing());
	}

	@Test
	@Config(shadows = TallWebView.class)
	public void seekDialogScrollsThePageAndBackOnTheLoadingDialogClosesTheViewer() throws Exception {
		MhtViewerActivity viewer = open(page(mht(HTML)));
		Dialog loading = ShadowDialog.getLatestDialog();
		WebView webView = (WebView) viewer.findViewById(R.id.main_webview);
		// Progress 100 means the page has loaded, which dismisses the loading dialog.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertFalse(loading.isShowing());

		// 700 of a page 2000 * 1.5 high is 23 percent.
		webView.scrollTo(0, 700);
		viewer.findViewById(R.id.seekBarButtonTitle).performClick();
		Dialog seek = ShadowDialog.getLatestDialog();
		assertTrue(seek.isShowing());
		SeekBar seekBar = (SeekBar) seek.findViewById(R.id.seekBarTitle);
		assertEquals(23, seekBar.getProgress());
		int height = webView.getHeight();
		// 50 percent of 3000 is 1500; the view scrolls so that point is at the bottom edge, not
		// below 0.
		seekBar.setProgress(50);
		assertEquals(Math.max(0, 1500 - height), webView.getScrollY());
		// Down scrolls to the end, 3000 minus the view height; Up returns to the top.
		seek.findViewById(R.id.seekBarbuttonDown).performClick();
		assertEquals(3000 - height, webView.getScrollY());
		seek.findViewById(R.id.seekBarbuttonUp).performClick();
		assertEquals(0, webView.getScrollY());

		// Back on the loading dialog closes the viewer, not only the dialog.
		loading.onBackPressed();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void partsAreNamedByContentIdLocationOrFilenameAndKeptInsideTheCache() throws Exception {
		// The second HTML part, with location about:blank, writes no file; "boundary=x" inside a
		// part is body text, not a new boundary; "../outside.txt" must not leave the cache folder.
		MhtViewerActivity viewer = open(page(mht(HTML,
				"Content-Type: text/html\r\nContent-Location: about:blank\r\n\r\n<html></html>",
				"Content-Type: text/plain\r\nContent-ID: <id.txt>\r\n\r\nboundary=x\r\nby id",
				"Content-Type: text/plain\r\nContent-Location: http://example.com/a/loc.txt?q=1\r\n\r\nby location",
				"Content-Type: text/plain\r\nContent-Disposition: attachment; filename=\"named.txt\"\r\n\r\nby filename",
				"Content-Type: text/plain\r\nContent-Disposition: attachment; filename=\"../outside.txt\"\r\n\r\nout")));
		assertEquals("boundary=x\r\nby id", read(cached(viewer, "id.txt"), "ISO-8859-1"));
		assertEquals("by location", read(cached(viewer, "loc.txt"), "ISO-8859-1"));
		assertEquals("by filename", read(cached(viewer, "named.txt"), "ISO-8859-1"));
		assertFalse(cached(viewer, "../outside.txt").exists());
		// Exactly these four files exist, so neither the about:blank part nor the outside file was
		// written.
		assertEquals(Arrays.asList("id.txt", "loc.txt", "mht.htm", "named.txt"), Fixtures.sorted(cached(viewer, "").list()));
	}

	@Test
	public void quotedPrintableEscapeCutByTheChunkEdgeIsDecodedWhole() throws Exception {
		// The first 524288 bytes are read as one chunk; "=E9" starts at its last byte.
		String header = "Content-Type: text/html; charset=ISO-8859-1\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n";
		// The body starts at offset s = indexOf("<p>"); "=" then sits at s + 3 + (524288 - 4 - s)
		// = 524287, the last byte of the first chunk.
		char[] filler = new char[524288 - 4 - mht(header + "<p>").indexOf("<p>")];
		Arrays.fill(filler, 'x');
		String body = "<p>" + new String(filler) + "=E9</p>";
		MhtViewerActivity viewer = open(page(mht(header + body)));
		assertEquals(body.replace("=E9", "\u00e9"), read(cached(viewer, "mht.htm"), "ISO-8859-1"));
	}

	@Test
	public void fileWithoutBoundaryIsOnePage() throws Exception {
		// With no multipart header the whole file is one part; "=3D" and the soft break decode to
		// "<p>a=b c</p>".
		MhtViewerActivity viewer = open(page("Content-Type: text/html\r\nContent-Transfer-Encoding: quoted-printable\r\n"
				+ "\r\n<p>a=3Db =\r\nc</p>"));
		assertEquals("<p>a=b c</p>", read(cached(viewer, "mht.htm"), "ISO-8859-1"));
	}
}
