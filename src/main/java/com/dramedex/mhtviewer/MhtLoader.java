/*
 * Decodes an MHTML archive off the UI thread into a per-archive cache directory, then shows the
 * result in the activity's web view. decodeFile reads the file in chunks of up to 512 KB and takes
 * the boundary, base location and charset from the first chunk. It hands each chunk to splitParts,
 * which cuts it at boundary lines, names each part from its headers and writes it through
 * saveResource. Data that cannot be decoded yet, such as a Base64 line or quoted-printable escape
 * cut by the chunk end, is returned and put in front of the next chunk. The boundary, html flag
 * and error message are fields shared by these calls, so one instance handles one file, and a
 * non-empty error message ends decoding.
 */
package com.dramedex.mhtviewer;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MHT file decoder. Runs as async task.
 */
public final class MhtLoader extends AsyncTask<Object, Void, String> {
	/**
	 * Error message container. Sent to user.
	 */
	private String errorMessage = "";

	/**
	 * Text encoding
	 */
	private String charset = "";

	/**
	 * Indicates if encoding is forced
	 */
	private boolean charsetForced = false;

	/**
	 * String containing the name of the MHT file.
	 */
	private String sourceName = "";

	/**
	 * The path that will point to our temporary web page file.
	 */
	private String sourceUrl = "";

	/**
	 * MHT boundary. Set by parseBoundary()
	 */
	private String boundary = "";

	/**
	 * Boundary found in the file header.
	 */
	private String firstBoundary = "";

	/**
	 * This gets set to true the first time we encounter and decode the html
	 * page. It is saved as mht.htm.
	 */
	private boolean htmlFound = false;

	/**
	 * Current activity. Used to get reference to webview etc.
	 */
	private Activity activity;

	/**
	 * Mhtml file. Can contain images and other extra data.
	 */
	private File sourceFile;

	/**
	 * Base location of the web archive taken from the headers.
	 */
	private String baseLocation;

	/**
	 * Constructor with no specific charset.
	 */
	MhtLoader(Activity activity, File file, String name, String url) {
		// No charset is forced, so this utf-8 is only the starting guess that decodeFile replaces
		// when the archive header declares another charset.
		this.activity = activity;
		this.sourceFile = file;
		this.sourceName = name;
		this.sourceUrl = url;
		this.charset = "utf-8";
	}

	/**
	 * Alternative constructor that sets a custom charset and forces it for the
	 * encoding.
	 */
	MhtLoader(Activity activity, File file, String name, String url, String charset) {
		this.activity = activity;
		this.sourceFile = file;
		this.sourceName = name;
		this.sourceUrl = url;
		this.charset = charset;
		// With the flag set, decodeFile ignores the header charset, and decodeBytes and
		// encodeBytes use this charset whatever they are passed.
		this.charsetForced = true;
	}

	/**
	 * Decode the file into the cache.
	 * 
	 * @param file
	 *            MHT file
	 * @param filename
	 *            Name of the cache directory
	 * @return error message, or an empty string
	 */
	private String decodeFile(File file, String filename) {
		// Only one decodeFile call on this instance runs at a time, since it rewrites the shared
		// fields. Returns the empty string on success, the error message set by saveResource, or
		// the IOException message with a prefix.
		BufferedInputStream bis = null;
		synchronized (this) {
			try {
				int bufferSize = 524288; // 512 kb.
				bis = new BufferedInputStream(new FileInputStream(file), bufferSize);
				// Incomplete data carried over to the next chunk.
				String buffer = "";
				
				// Part state carried between chunks.
				String partName = "";
				String encoding = "";
				String contentType = "";
				boolean isFirst = true;

				// Each pass handles one chunk; cancelling the task stops before the next chunk and
				// leaves what was already written in the cache.
				while (!isCancelled()) {
					String data = readChunk(bis, bufferSize);

					// readChunk returns an empty string at end of input, which is the only normal
					// way out of the loop.
					if (data.equals("")) {
						// Write what the last chunk carried over.
						if (!buffer.equals("")) {
							saveResource(buffer, encoding, contentType, filename, partName, true);
						}
						break;
					}

					// Only the first chunk holds the archive header, so boundary, base location
					// and charset are read once.
					if (isFirst) {
						int indexCType;

						// Get the location.
						boundary = parseBoundary(data);
						// firstBoundary is kept so splitParts can go back to it when a nested
						// multipart ends.
						firstBoundary = boundary;
						String location = findHeader(data, "Content-Location: ");
						if (location.equals("")) {
							this.baseLocation = "";
						} else {
							// Keeps everything up to the last slash and drops the query, e.g.
							// "dir/sub/page.htm?x=1" becomes "dir/sub/"; rewriteResource puts it
							// in front of relative anchor links.
							this.baseLocation = location.replaceAll("(.+/)[^?]+(\\?.+)?", "$1");
						}

						// Charset declared after the html content type, or the
						// first one found.
						String headerCharset;
						indexCType = data.indexOf("Content-Type: text/html");
						if (indexCType == -1) {
							headerCharset = findHeader(data, "charset=").trim();
						} else {
							// The search for charset= starts at the html content type; if none
							// follows, extractHeaderValue gets -1, the charset is empty and no
							// re-read happens.
							headerCharset = extractHeaderValue(data, "charset=", data.indexOf("charset=", indexCType)).trim();
						}

						// Re-read the file with the declared charset.
						if (!this.charsetForced && !headerCharset.equalsIgnoreCase(this.charset) && !headerCharset.equals("")) {
							// The first chunk was decoded with the old charset, so the stream is
							// reopened and the first chunk read again with the declared one; the
							// boundary and location already parsed are kept.
							bis.close();
							this.charset = headerCharset;
							bis = new BufferedInputStream(new FileInputStream(file), bufferSize);
							data = readChunk(bis, bufferSize);
							if (data.equals("")) {
								break;
							}
						}
					}

					// The tail carried over from the previous chunk goes in front so that a split
					// escape or Base64 line is decoded whole.
					data = buffer.concat(data);
					String[] splitted = splitParts(data, filename, isFirst, partName, encoding, contentType);

					// saveResource sets errorMessage when the device runs out of space; the
					// message is returned at once and ends decoding.
					if (this.errorMessage.equals("")) {
						partName = splitted[0];
						encoding = splitted[1];
						buffer = splitted[2];
						contentType = splitted[3];
						isFirst = false;
					} else {
						return this.errorMessage;
					}
				}
			} catch (IOException e) {
				return "DecodeMht.decode:" + e.getMessage();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
			}

			return "";
		}
	}

	/**
	 * Read the MHT boundary.
	 */
	private static String parseBoundary(String data) {
		// Takes the value after the first "boundary=" and puts "--" in front, the form that
		// delimiter lines take in the body.
		String boundary = findHeader(data, "boundary=");

		if (boundary.equals("")) {
			return "";
		}

		boundary = "--" + boundary;

		// A "boundary=" that no boundary line follows is text, not a boundary.
		if (data.indexOf(boundary) == -1) {
			return "";
		}

		return boundary;
	}

	/**
	 * Returns the text after header up to the first semicolon or line break, whichever comes
	 * first, with quotes removed and trimmed; e.g. a line ending in charset="utf-8" gives utf-8.
	 * An index of -1, or a value with no line break after it, gives the empty string.
	 */
	private static String extractHeaderValue(String data, String header, int index) {
		String value = "";
		if (index == -1) {
			return value;
		}

		int beginIndex = index + header.length();
		int endIndex = data.indexOf(";", beginIndex);
		int endIndex2 = data.indexOf("\n", beginIndex);
		// A semicolon ends the value only when it comes before the line break; otherwise the line
		// break does.
		endIndex = (endIndex == -1 || endIndex >= endIndex2) ? endIndex2 : endIndex;

		if (0 <= beginIndex && beginIndex < endIndex) {
			value = data.substring(beginIndex, endIndex);
			value = value.replaceAll("\"", "");
			value = value.trim();
		}
		return value;
	}

	/**
	 * Returns a byte[] array as a decoded string.
	 */
	private String decodeBytes(byte[] bytes, String charset) {
		// Used for whole chunks and for text parts being rewritten; the charset argument is
		// overridden when a charset is forced.
		String data = "";

		if (this.charsetForced) {
			charset = this.charset;
		}

		String fileEnc = System.getProperty("file.encoding");

		// When the wanted charset is the platform default, the plain String constructor is used;
		// an unsupported charset name also falls back to the platform default instead of failing.
		if (fileEnc.equalsIgnoreCase(charset)) {
			data = new String(bytes);
		} else {
			try {
				data = new String(bytes, charset);
			} catch (UnsupportedEncodingException e) {
				data = new String(bytes);
			}
		}

		return data;
	}

	/**
	 * Write a part to the cache.
	 * 
	 * @param data
	 *            Part data
	 * @param encoding
	 *            Transfer encoding
	 * @param contentType
	 *            Content type of the part
	 * @param filename
	 *            Name of the cache directory
	 * @param partName
	 *            File name of the part
	 * @param append
	 *            Append to an existing file
	 */
	private void saveResource(String data, String encoding, String contentType, String filename, String partName,
			boolean append) {
		// A part without a name has no file to go to in the cache, so it is dropped; this also
		// covers data before the first named part.
		if (partName.equals("")) {
			return;
		}

		// Check encoding and other stuff.
		byte[] bytes = null;

		if (encoding.equalsIgnoreCase("Base64")) {
			bytes = Base64.decode(data, Base64.DEFAULT);
		} else {
			// Quoted-printable text is first turned back into bytes with the current charset and
			// then its escapes are decoded; any other or empty encoding is written as the charset
			// bytes of the text.
			if (encoding.equalsIgnoreCase("Quoted-Printable")) {
				bytes = decodeQuotedPrintable(encodeBytes(data, this.charset));
			} else {
				bytes = encodeBytes(data, this.charset);
			}
		}

		// decodeQuotedPrintable returns null on a bad escape, in which case the part is neither
		// rewritten nor written.
		if (bytes != null) {
			// Each rewrite leaves the bytes unchanged unless the part's content type starts with
			// the given type, so at most one of these two calls changes them.
			bytes = rewriteResource(bytes, "text/html", contentType, this.charset);
		}

		if (bytes != null) {
			bytes = rewriteResource(bytes, "text/css", contentType, this.charset);
		}

		if (bytes != null) {
			// All parts of one archive go into a directory named after the archive inside the
			// cache; partName may hold path separators, whose directories mkdirs creates.
			String cacheDirectory = MhtStorage.getCacheDirectory(activity).concat(filename);
			String outputName = cacheDirectory.concat("/").concat(partName);
			File file = new File(outputName);
			if (!isWithinDirectory(new File(cacheDirectory), file)) {
				// Parts resolving outside the cache directory are skipped.
				return;
			}
			file.getParentFile().mkdirs();
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;

			try {
				// Only write to new file if we have data.
				if (bytes != null) {
					// append is true for the continuation of a part split over chunks, so its data
					// is added to the file an earlier chunk started.
					fos = new FileOutputStream(file, append);
					bos = new BufferedOutputStream(fos);
					bos.write(bytes);
				}
			} catch (IOException e) {
				// Running out of space records an error that stops decoding; names too long or
				// invalid for the file system skip only this part; any other write failure is
				// thrown as a RuntimeException.
				if (e.getMessage().indexOf("No space left on device") != -1) {
					this.errorMessage = "No space left on device";
				} else {
					if (e.getMessage().indexOf("File name too long") != -1 || e.getMessage().indexOf("Invalid argument") != -1) {
						// These parts are skipped.
					} else {
						throw new RuntimeException("writeCache:" + outputName + ":message:" + e.getMessage());
					}
				}
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Checks that a file resolves to a location inside the given directory.
	 */
	private static boolean isWithinDirectory(File directory, File file) {
		// Canonical paths resolve "..", so a part name climbing out of the cache directory fails
		// the prefix test. The separator is appended so that a sibling such as "cache/ab" is not
		// taken as inside "cache/a". Any IOException counts as outside.
		try {
			String base = directory.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Encode the data to byte[] array.
	 */
	private byte[] encodeBytes(String data, String charSet) {
		// Same charset choice as decodeBytes: a forced charset wins, the platform default uses
		// getBytes(), and an unsupported name falls back to it.
		byte[] bytes = null;

		if (this.charsetForced) {
			charSet = this.charset;
		}

		String fileEnc = System.getProperty("file.encoding");
		
		if (fileEnc.equalsIgnoreCase(charSet)) {
			bytes = data.getBytes();
		} else {
			try {
				bytes = data.getBytes(charSet);
			} catch (UnsupportedEncodingException e) {
				bytes = data.getBytes();
			}
		}

		return bytes;
	}

	/**
	 * Decode quoted printable data.
	 */
	private static byte[] decodeQuotedPrintable(byte[] src) {
		// Reads each byte as a character: "=" followed by a line break is a soft break and is
		// dropped, "=" followed by two hex digits becomes that byte, and anything else is copied,
		// so "=4A" yields the byte 0x4A. A non-hex digit after "=" makes the result null.
		if (src == null) {
			return null;
		}
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int i = 0;
		
		try {
			while (i < src.length) {
				char ch = (char) src[i];
				if (ch == '=') {
					// Soft line breaks may be LF alone or CRLF; both are skipped together with the
					// "=".
					if ('\n' == (char) src[i + 1]) {
						i++;
					} else {
						if ('\r' == (char) src[i + 1] && '\n' == (char) src[i + 2]) {
							i += 2;
						} else {
							ch = (char) src[++i];
							int a2 = Character.digit(ch, 16);
							ch = (char) src[++i];
							int b2 = Character.digit(ch, 16);
							if (a2 == -1 || b2 == -1) {
								return null;
							}
							os.write((char) ((a2 << 4) + b2));
						}
					}
				} else {
					os.write(ch);
				}
				i++;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		// An "=" too close to the end makes the loop read past the array; the exception ends the
		// loop and the bytes decoded so far are returned.
		return os.toByteArray();
	}

	/**
	 * Rewrite links of html and css parts to the cached files.
	 * 
	 * @param bytes
	 *            Part data
	 * @param contentType
	 *            Content type to rewrite
	 * @param partType
	 *            Content type of the part
	 * @param charset
	 *            Text encoding
	 * @return the rewritten data
	 */
	private byte[] rewriteResource(byte[] bytes, String contentType, String partType, String charset) {
		// Only parts whose content type starts with contentType, ignoring case, are rewritten, so
		// "text/html; charset=utf-8" matches "text/html".
		int len = contentType.length();

		if (partType == null || partType.length() < len || !partType.substring(0, len).equalsIgnoreCase(contentType)) {
			return bytes;
		}

		String data = decodeBytes(bytes, charset);
		if (contentType.equals("text/html")) {
			// Anchor links that do not start with http get the archive's base location put in
			// front.
			data = data.replaceAll("<(?:a|A)([^>]+?)(?:href|HREF)=(['\"])(?!http)([^'\"]+?)(['\"])", "<a$1href="
					+ "$2" + Matcher.quoteReplacement(this.baseLocation) + "$3$4");

			// Stylesheet links ending in .css or .php are cut down to their file name, so
			// "css/site.css?v=2" becomes "site.css", the name splitParts gives a part taken from
			// its Content-Location.
			data = data.replaceAll(
					"<(?:link|LINK)([^>]+?)(?:href|HREF)=(['\"])(http)?[^'\"]*?" + "([^/]+?)\\.(css|php)(\\?[^'\"]*?)?(['\"])",
					"<link$1href=$2$4.$5$7");

			// Every src attribute is reduced to its last path segment without query, e.g.
			// src="img/a.png?v=2" becomes src="a.png", pointing at the cached part in the same
			// directory.
			data = data.replaceAll("(src|SRC)=(['\"])(http)?[^'\"]*?([^/]+?)(\\?[^'\"]*?)?(['\"])", "src=$2$4$6");

			// Drop the cid: prefix from src links.
			data = data.replaceAll("((src|SRC)=['\"])cid:", "$1");
			
			// Rewrite url() references to local file names.
			data = data.replaceAll("url\\(['\"]?(http)?[^'\"]*?([^/]+?)(\\?[^'\"]*?)?['\"]?\\)", "url('$2')");

			// Base elements are removed so relative names resolve against the cached page's own
			// directory.
			data = data.replaceAll("<(base|BASE).+?>(</(base|BASE)>)?", "");
			bytes = encodeBytes(data, charset);
		}
		if (contentType.equals("text/css")) {
			// Stylesheets get the same url() reduction as html parts.
			data = data.replaceAll("url\\(['\"]?(http)?[^'\"]*?([^/]+?)(\\?[^'\"]*?)?['\"]?\\)", "url('$2')");
			bytes = encodeBytes(data, charset);
		}

		return bytes;
	}

	/**
	 * Split MHT data into parts and write them to the cache.
	 * 
	 * @param data
	 *            Data to split
	 * @param filename
	 *            Name of the cache directory
	 * @param isFirst
	 *            Data starts with the file header
	 * @param prevPartName
	 *            File name of the part left open by the previous chunk
	 * @param prevEncoding
	 *            Transfer encoding of that part
	 * @param prevContentType
	 *            Content type of that part
	 * @return part name, encoding, remaining data and content type
	 */
	private String[] splitParts(String data, String filename, boolean isFirst, String prevPartName, String prevEncoding, String prevContentType){
		// buffer collects the tail that must wait for the next chunk; the three prev values let a
		// part cut by the previous chunk go on at index 0, where the data before the first
		// boundary belongs to it.
		String buffer = "";
		String[] splitted;

		if (this.boundary.equals("")) {
			splitted = new String[] { "", data };
		} else {
			// split treats the boundary as a regular expression. Without a boundary the whole
			// chunk sits at index 1 behind an empty piece, so it is still handled when the header
			// piece is skipped.
			splitted = data.split(this.boundary);
		}

		String partName = prevPartName;
		String encoding = prevEncoding;
		String contentType = prevContentType;
		// The file header before the first boundary is skipped.
		int index = isFirst ? 1 : 0;

		for (int i = index; i < splitted.length; i++) {
			// Only the rest of an about:blank part, at the start of a chunk, is skipped here.
			if (i == 0 && partName.equals("about:blank")) {
				continue;
			}

			if (!this.errorMessage.equals("")) {
				break;
			}

			String part = splitted[i].trim();
			String[] breakdown = null;
			// A part that declares a new boundary is a nested multipart; it is split by that
			// boundary and the pieces replace it in the array, so the loop goes on through the
			// nested parts. Headers for this pass are still read from the whole part.
			String newBoundary = parseBoundary(part);
			if (!newBoundary.equals("") && !newBoundary.equals(this.boundary)) {
				this.boundary = newBoundary;
				breakdown = part.split(this.boundary);
			} else {
				// A piece that is only "--" is the tail of a closing delimiter, which ends the
				// nested multipart and brings back the outer boundary.
				if (part.equals("--")) {
					this.boundary = this.firstBoundary;
				}
			}

			if (breakdown != null) {
				ArrayList<String> templist = new ArrayList<String>(Arrays.asList(splitted));
				templist.remove(i);
				templist.addAll(i, Arrays.asList(breakdown));
				splitted = templist.toArray(new String[templist.size()]);
			}

			String partType = findHeader(part, "Content-Type: ").trim();
			String partEncoding = findHeader(part, "Content-Transfer-Encoding: ").trim();
			boolean append;
			// A piece with neither header is data of the part left open by the previous chunk, or
			// a closing delimiter.
			if (partType.equals("") && partEncoding.equals("")) {
				// Continuation of the previous part.
				append = true;
				if (part.equals("--") && !buffer.equals("")) {
					// Before the held tail is written, the first blank line and the line right
					// after it are cut off.
					saveResource(buffer.replaceFirst("(\r?\n){2}.+", ""), encoding, contentType, filename, partName, true);
					buffer = "";
				}
			} else {
				// A new part starts, so a tail still held for the previous part is written to that
				// part first.
				if (!buffer.equals("")) {
					buffer = buffer.replaceFirst("(\r?\n){2}.+", "");
					saveResource(buffer, encoding, contentType, filename, partName, true);
					buffer = "";
				}
				
				encoding = partEncoding;
				append = false;
				
				// The first html part is always named mht.htm, the page the activity opens; other
				// parts are named by Content-ID without angle brackets, else by the last segment
				// of Content-Location without query, else by the filename parameter.
				if (!this.htmlFound && partType.indexOf("html") != -1) {
					partName = "mht.htm";
					this.htmlFound = true;
				} else {
					String contentId = findHeader(part, "Content-ID: ").trim();
					if (contentId.equals("")) {
						String location = findHeader(part, "Content-Location: ").trim();
						if (location.equals("")) {
							partName = findHeader(part, "filename=").trim();
						} else {
							partName = location.replaceAll(".+/([^?]+)(\\?.+)?", "$1");
						}
					} else {
						partName = contentId.replaceAll("<(.+)>", "$1");
					}
				}

				// An about:blank part keeps its name so that its continuation can be recognised,
				// but nothing of it is written.
				if (partName.equals("about:blank")) {
					contentType = partType;
					continue;
				}
				
				// Strip the part headers.
				Pattern pattern = Pattern.compile(".+?(\r?\n){2}", Pattern.DOTALL);
				Matcher matcher = pattern.matcher(part);
				part = matcher.replaceFirst("");
				
				contentType = partType;
			}

			if (!partName.equals("")) {
				if (!part.equals("--")) {
					if (partName.equals("")) {
						throw new IllegalArgumentException("occurrence of an error filename");
					}

					// Carry an incomplete trailing block over to the next chunk.
					String bufferTmp = "";
					int bufflen = 0;
					// Only encoded data can be cut inside a unit: Base64 needs whole lines and
					// quoted-printable whole escapes; other parts are written as they are.
					if (encoding.equalsIgnoreCase("Base64") || encoding.equalsIgnoreCase("Quoted-Printable")) {
						if (encoding.equalsIgnoreCase("Base64")) {
							// Blank lines are folded into single line breaks so every line keeps
							// the same length.
							part = part.replaceAll("(\r?\n){2}", "$1");
							// The line length comes from the first line break or, when a "--"
							// appears, from the first line break found from five characters before
							// it. bufflen is the length modulo one full line with its break: with
							// 76-character lines and 790 characters, 790 % 77 = 20 characters are
							// held back.
							int boundPos = part.indexOf("--");
							int lineBreak;
							if (boundPos != -1) {
								boundPos -= 5;
								lineBreak = part.indexOf("\n", boundPos);
							} else {
								lineBreak = part.indexOf("\n");
							}
							if (lineBreak == -1) {
								bufflen = 0;
							} else {
								bufflen = part.length() % (lineBreak + 1);
								// A remainder of lineBreak or lineBreak - 1 characters is a
								// complete last line, with LF or CRLF endings, whose break was
								// trimmed off, so nothing is held back.
								if (lineBreak - 1 <= bufflen && bufflen <= lineBreak) {
									bufflen = 0;
								}
							}
						}
						if (encoding.equalsIgnoreCase("Quoted-Printable")) {
							// An escape cut by the end of the chunk is carried over whole.
							int escape = part.lastIndexOf('=');
							// A part ending in "=4" has its last "=" two characters from the end,
							// so those two characters are held back; an "=" three or more
							// characters from the end is complete.
							bufflen = (escape != -1 && part.length() - escape < 3) ? part.length() - escape : 0;
						}

						if (bufflen != 0) {
							bufferTmp = part.substring(part.length() - bufflen, part.length());
							part = part.substring(0, part.length() - bufflen);
						}
					}

					// The tail is returned as buffer, and decodeFile puts it in front of the next
					// chunk.
					buffer = bufferTmp;
					saveResource(part, encoding, contentType, filename, partName, append);
				}
			}
		}

		// These four values become decodeFile's state for the next chunk, in this order.
		return new String[] { partName, encoding, buffer, contentType };
	}

	/**
	 * Read a chunk of data and decode it.
	 * 
	 * @param bis
	 *            Input stream
	 * @param bufferSize
	 *            Maximum chunk size
	 * @return the decoded chunk, or an empty string at the end
	 * @throws IOException
	 */
	private String readChunk(BufferedInputStream bis, int bufferSize) throws IOException {
		// The chunk size is the smaller of the bytes available and bufferSize. When nothing is
		// available the array is empty and decodes to the empty string, which decodeFile takes as
		// the end of the file.
		String buffer = "";
		byte[] tmp = new byte[(bis.available() < bufferSize) ? bis.available() : bufferSize];
		if (bis.read(tmp) < 0) {
			return buffer;
		}
		buffer = decodeBytes(tmp, this.charset);

		return buffer;
	}

	/**
	 * Get a specified header value from MHT data.
	 */
	private static String findHeader(String data, String header) {
		int index = data.indexOf(header);
		return extractHeaderValue(data, header, index);
	}

	/**
	 * The task parameters are not used; the file and cache name come from the constructor.
	 */
	@Override
	protected String doInBackground(Object... params) {
		return decodeFile(this.sourceFile, this.sourceName);
	}

	/**
	 * A non-empty result is an error: it is shown and the activity closed. Otherwise the web view
	 * loads sourceUrl, the cached mht.htm the activity passed in.
	 */
	@Override
	protected void onPostExecute(String result) {
		if (!result.equals("")) {
			Toast.makeText(this.activity, result, Toast.LENGTH_LONG).show();
			this.activity.finish();
			return;
		}
		
		((WebView) this.activity.findViewById(R.id.main_webview)).loadUrl(this.sourceUrl);
	}
}
