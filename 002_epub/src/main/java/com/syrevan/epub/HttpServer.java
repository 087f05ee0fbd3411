/*
 * Serves book content over HTTP on the loopback interface. start() binds the socket and runs the
 * accept loop on a daemon thread, and each connection gets its own thread in serve(). serve()
 * reads the request line, the Range header and the path, asks getContent for the bytes, then
 * writes one response and closes the socket. getContent tries the connection listener first, then
 * the unzipped folder, then the EPUB provider. stop() closes the server socket, which ends the
 * accept loop.
 */
package com.syrevan.epub;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * The local web server on the loopback address that the parser and the readers' WebViews read a book through:
 * http://localhost:<port>/<book name without .epub>/<path inside the EPUB>, from the unzipped book folder
 * (ContentListener) or from the .epub itself (ContentProvider), both under baseDirectory + "/" + book name.
 * The readers' "-normal" and "-search" suffixes are dropped; the ConnectionListener, when there is one, may
 * answer a path with built-in content or ignore it. Missing content answers 404, content that fails 500.
 */
class HttpServer implements Runnable {
	String baseDirectory;
	int port;
	ContentListener contentListener;
	ContentProvider contentProvider;
	ConnectionListener connectionListener;
	ServerSocket serverSocket;

	/**
	 * The handler is not stored; this form leaves contentProvider null, so getContent reads only
	 * through contentListener.
	 */
	HttpServer(int port, Handler handler, String baseDirectory, ContentListener contentListener, ConnectionListener connectionListener) {
		this.port = port;
		this.baseDirectory = baseDirectory;
		this.contentListener = contentListener;
		this.connectionListener = connectionListener;
	}

	HttpServer(int port, Handler handler, String baseDirectory, ContentProvider contentProvider, ConnectionListener connectionListener) {
		this.port = port;
		this.baseDirectory = baseDirectory;
		this.contentProvider = contentProvider;
		this.connectionListener = connectionListener;
	}

	/** The readers' page server; it serves the same way. */
	HttpServer(int port, Handler handler, String baseDirectory, ContentListener contentListener, ConnectionListener connectionListener, boolean primary) {
		this(port, handler, baseDirectory, contentListener, connectionListener);
	}

	HttpServer(int port, Handler handler, String baseDirectory, ContentProvider contentProvider, ConnectionListener connectionListener, boolean primary) {
		this(port, handler, baseDirectory, contentProvider, connectionListener);
	}

	void start() throws IOException {
		// Binding happens on the caller's thread, so a port already in use throws here before any
		// thread starts.
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "HttpServer " + port);
		thread.setDaemon(true);
		thread.start();
	}

	void stop() {
		try {
			serverSocket.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void run() {
		// After stop(), accept() throws, the catch swallows it, and this check ends the loop.
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread(() -> serve(socket)).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	void serve(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// The request line is "METHOD TARGET VERSION". If the client sends nothing, readLine
			// gives null and the outer catch logs the failure.
			String[] request = reader.readLine().split(" ");
			String range = null;
			// Headers end at the first empty line; only Range is kept, matched case-insensitively.
			for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
				if (line.toLowerCase(Locale.US).startsWith("range:")) range = line.substring(6).trim();
			}
			// The query is dropped and '+' is kept literal, so "/b/a+b%20c.html?x=1" decodes to
			// "/b/a+b c.html".
			String path = URLDecoder.decode(request[1].split("\\?")[0].replace("+", "%2B"), "UTF-8");
			// Both suffixes are seven characters, so "/b/ch1.xhtml-search" becomes "/b/ch1.xhtml".
			if (path.endsWith("-normal") || path.endsWith("-search")) path = path.substring(0, path.length() - 7);
			byte[] body;
			int status = 200;
			try {
				body = getContent(path);
				if (body == null) status = 404;
			} catch (Exception e) {
				Setting.debug("HttpServer " + path + " " + e);
				body = null;
				status = 500;
			}
			// Error responses carry an empty body: end is -1, so Content-Length is 0.
			if (body == null) body = new byte[0];
			int start = 0, end = body.length - 1;
			// Only a 200 answer honours Range. On a 100-byte body, "bytes=10-19" serves bytes 10
			// to 19, "bytes=10-" serves 10 to 99, and the suffix form "bytes=-20" serves 80 to 99.
			if (status == 200 && range != null && range.startsWith("bytes=")) {
				String[] bounds = range.substring(6).split("-", -1);
				if (bounds[0].isEmpty()) start = Math.max(0, body.length - Integer.parseInt(bounds[1]));
				else start = Integer.parseInt(bounds[0]);
				if (!bounds[0].isEmpty() && !bounds[1].isEmpty()) end = Math.min(end, Integer.parseInt(bounds[1]));
				status = 206;
			}
			String reason = status == 200 ? "OK" : status == 206 ? "Partial Content" : status == 404 ? "Not Found" : "Internal Server Error";
			String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + getMimeType(path)
					+ "\r\nContent-Length: " + (end - start + 1) + "\r\nAccept-Ranges: bytes\r\n"
					+ (status == 206 ? "Content-Range: bytes " + start + "-" + end + "/" + body.length + "\r\n" : "")
					+ "Connection: close\r\n\r\n";
			OutputStream out = socket.getOutputStream();
			out.write(head.getBytes("UTF-8"));
			// HEAD gets the same headers, Content-Length included, but no body.
			if (!request[0].equals("HEAD")) out.write(body, start, end - start + 1);
			out.flush();
		} catch (Exception e) {
			Setting.debug("HttpServer " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** The bytes that answer path, or null when there are none. */
	byte[] getContent(String path) throws IOException {
		// connectionRequested sees every path first. An ignored path answers 200 with an empty
		// body, not 404.
		if (connectionListener != null) {
			connectionListener.connectionRequested(path);
			if (connectionListener.isIgnored(path)) return new byte[0];
			String builtInContent = connectionListener.getBuiltInContent(path);
			// An empty built-in string counts as none and falls through to the book.
			if (builtInContent != null && !builtInContent.isEmpty()) return builtInContent.getBytes("UTF-8");
		}
		// The first segment names the book: "/mybook/OEBPS/ch1.xhtml" gives contentPath
		// baseDirectory+"/mybook" and entryPath "OEBPS/ch1.xhtml". A path with no second slash
		// answers 404.
		int slash = path.indexOf('/', 1);
		if (slash < 0) return null;
		String contentPath = baseDirectory + path.substring(0, slash);
		String entryPath = path.substring(slash + 1);
		InputStream in = null;
		// The unzipped folder serves the entry when it has one; otherwise the EPUB provider is
		// asked.
		if (contentListener != null && contentListener.isExists(contentPath, entryPath)) {
			in = contentListener.getInputStream(contentPath, entryPath);
		} else if (contentProvider != null) {
			in = contentProvider.getInputStream(contentPath, entryPath);
		}
		if (in == null) return null;
		try {
			return IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
	}

	static String getMimeType(String path) {
		// .xhtml is mapped before the name-based guess, and a name the guess cannot type is served
		// as application/octet-stream.
		if (path.endsWith(".xhtml")) return "application/xhtml+xml";
		String type = URLConnection.guessContentTypeFromName(path);
		return type == null ? "application/octet-stream" : type;
	}
}
