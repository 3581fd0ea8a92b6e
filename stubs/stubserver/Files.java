// Test server standing in for the app's own server: the files under FILE_URL, uploaded pictures and log uploads.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET and HEAD of /a/b/X serve content/files/a/b/X; a missing X.zip beside a directory X is that
 * directory zipped (fixed entry times, so the same bytes every time). Every file has the server's start
 * as Last-Modified, and a Range "bytes=N-" is answered with 206. Pictures the app uploads are kept in
 * memory and served under /user_files (the /upload context would take any path starting /upload);
 * POST /upload keeps the statistics zips.
 */
class Files {
	private static final long ZIP_ENTRY_TIME = 946684800000L;
	private final File root;
	private final String lastModified;
	private final Map<String, byte[]> uploaded = new ConcurrentHashMap<>();
	private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
	private final List<byte[]> logs = Collections.synchronizedList(new ArrayList<byte[]>());

	Files(File root, long startTime) {
		this.root = root;
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		lastModified = format.format(new Date(startTime));
	}

	void put(String path, byte[] bytes) {
		uploaded.put(path, bytes);
	}

	List<byte[]> getLogs() {
		synchronized (logs) {
			return new ArrayList<byte[]>(logs);
		}
	}

	/** POST /upload: the raw zip of event logs */
	void upload(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			logs.add(in.readAllBytes());
		}
		ex.sendResponseHeaders(200, -1);
		ex.close();
	}

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] bytes = find(path);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int length = bytes.length;
		int start = 0;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] ends = range.substring(6).split("-", -1);
			start = Integer.parseInt(ends[0].trim());
			int end = ends.length > 1 && !ends[1].trim().isEmpty() ? Math.min(Integer.parseInt(ends[1].trim()), length - 1) : length - 1;
			if (start >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
			length = end - start + 1;
			status = 206;
		}
		ex.getResponseHeaders().set("Content-Type", contentType(path));
		ex.getResponseHeaders().set("Last-Modified", lastModified);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, length == 0 ? -1 : length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes, start, length);
			}
		}
		ex.close();
	}

	/** the bytes at a URL path, or null */
	private byte[] find(String path) throws IOException {
		byte[] bytes = uploaded.get(path);
		if (bytes != null) {
			return bytes;
		}
		Path base = root.toPath().normalize();
		Path file = base.resolve(path.replaceFirst("^/+", "")).normalize();
		if (!file.startsWith(base)) {
			return null;
		}
		if (file.toFile().isFile()) {
			return java.nio.file.Files.readAllBytes(file);
		}
		String name = file.getFileName() == null ? "" : file.getFileName().toString();
		if (name.endsWith(".zip")) {
			File dir = file.resolveSibling(name.substring(0, name.length() - 4)).toFile();
			if (dir.isDirectory()) {
				bytes = zips.get(path);
				if (bytes == null) {
					bytes = zip(dir);
					zips.put(path, bytes);
				}
				return bytes;
			}
		}
		return null;
	}

	private static byte[] zip(File dir) throws IOException {
		Map<String, File> entries = new TreeMap<>();
		collect(dir, "", entries);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, File> entry : entries.entrySet()) {
				ZipEntry zipEntry = new ZipEntry(entry.getKey());
				zipEntry.setTime(ZIP_ENTRY_TIME);
				zip.putNextEntry(zipEntry);
				zip.write(java.nio.file.Files.readAllBytes(entry.getValue().toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static void collect(File dir, String prefix, Map<String, File> entries) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, prefix + child.getName() + "/", entries);
			} else {
				entries.put(prefix + child.getName(), child);
			}
		}
	}

	private static String contentType(String path) {
		String name = path.toLowerCase(Locale.US);
		if (name.endsWith(".json")) {
			return "application/json; charset=UTF-8";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=UTF-8";
		} else if (name.endsWith(".xml")) {
			return "text/xml; charset=UTF-8";
		} else if (name.endsWith(".zip")) {
			return "application/zip";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jpg")) {
			return "image/jpeg";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}
}
