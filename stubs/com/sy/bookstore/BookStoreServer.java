package com.sy.bookstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the book store's server, which can't be had here (README, "Stand-ins"): a small HTTP
 * server on loopback (JDK only) answering the app's URLs (res/values/strings_signin.xml) from the
 * text files of its data folder (stubs/bookstore unless told otherwise):
 *   /login, id=&pwd= in a POST body (x-www-form-urlencoded)
 *                          {"result_code":"0000"} when users.txt holds that id and password, else "1001"
 *   /category?id=          {"category":[{"shelf_code","name"}...]}: that id's rows of shelves.txt
 *   /key?uuid=, id=&pwd= in a POST body
 *                          {"key":"..."} of books.txt for a known user, else {"result_code":"1001"}
 *   /books/NAME.epub       the folder books/NAME zipped (mimetype first); the entries its
 *                          META-INF/encryption.xml lists are AES-CBC encrypted with its uuid's key
 *   /pages/..., /covers/...  the files as they are
 * Tests start it in-process (start()); by hand:
 *   mvn -q compile exec:java -Dexec.mainClass=com.sy.bookstore.BookStoreServer [-Dexec.args="port folder"]
 */
public class BookStoreServer {
	public static final int PORT = 47820;
	static final String OK = "0000", REFUSED = "1001";

	HttpServer server;
	File data;

	public static BookStoreServer start() throws IOException {
		return start(PORT, new File("stubs/bookstore"));
	}

	public static BookStoreServer start(int port, File data) throws IOException {
		BookStoreServer store = new BookStoreServer();
		store.data = data;
		store.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		store.server.createContext("/", store::answer);
		store.server.start();
		return store;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File data = new File(args.length > 1 ? args[1] : "stubs/bookstore");
		start(port, data);
		System.out.println("book store stand-in on http://localhost:" + port + "/ serving " + data.getAbsolutePath());
	}

	void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		try {
			if (path.equals("/login")) {
				body = json("result_code", knownUser(form) ? OK : REFUSED);
			} else if (path.equals("/category")) {
				StringBuilder shelves = new StringBuilder();
				for (String[] row : rows("shelves.txt")) {
					if (row[0].equals(query.get("id"))) {
						shelves.append(shelves.length() == 0 ? "" : ",").append("{\"shelf_code\":" + quote(row[1]) + ",\"name\":" + quote(row[2]) + "}");
					}
				}
				body = ("{\"category\":[" + shelves + "]}").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/key")) {
				String key = knownUser(form) ? keyOf(query.get("uuid")) : null;
				body = key != null ? json("key", key) : json("result_code", REFUSED);
			} else if (path.startsWith("/books/") && path.endsWith(".epub")) {
				File folder = new File(data, path.substring(1, path.length() - 5));
				if (folder.isDirectory()) body = zip(folder);
				type = "application/epub+zip";
			} else if (path.startsWith("/pages/") || path.startsWith("/covers/")) {
				File file = new File(data, path.substring(1));
				if (file.isFile()) body = Files.readAllBytes(file.toPath());
				type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png" : "image/jpeg";
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	boolean knownUser(Map<String, String> query) throws IOException {
		for (String[] row : rows("users.txt")) {
			if (row[0].equals(query.get("id")) && row[1].equals(query.get("pwd"))) return true;
		}
		return false;
	}

	String keyOf(String uuid) throws IOException {
		for (String[] row : rows("books.txt")) {
			if (row[0].equals(uuid)) return row[1];
		}
		return null;
	}

	/** The tab-separated rows of a data file, blank lines and # comments left out. */
	Iterable<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t"));
		}
		return rows;
	}

	byte[] zip(File folder) throws Exception {
		String encryption = read(new File(folder, "META-INF/encryption.xml"));
		Matcher uuid = Pattern.compile("uuid=\"(?:urn:uuid:)?([^\"]*)\"").matcher(encryption);
		String key = uuid.find() ? keyOf(uuid.group(1)) : null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] mimetype = Files.readAllBytes(new File(folder, "mimetype").toPath());
			ZipEntry first = new ZipEntry("mimetype");
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			first.setMethod(ZipEntry.STORED);
			first.setSize(mimetype.length);
			first.setCrc(crc.getValue());
			zip.putNextEntry(first);
			zip.write(mimetype);
			addFolder(zip, folder, "", encryption, key);
		}
		return bytes.toByteArray();
	}

	void addFolder(ZipOutputStream zip, File folder, String prefix, String encryption, String key) throws Exception {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				addFolder(zip, file, name + "/", encryption, key);
			} else if (!name.equals("mimetype")) {
				byte[] content = Files.readAllBytes(file.toPath());
				if (key != null && encryption.contains("URI=\"" + name + "\"")) content = encrypt(content, key);
				zip.putNextEntry(new ZipEntry(name));
				zip.write(content);
			}
		}
	}

	/** AES-CBC with the key's UTF-8 bytes, the IV ahead of the cipher text. */
	static byte[] encrypt(byte[] content, String key) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(iv);
		out.write(cipher.doFinal(content));
		return out.toByteArray();
	}

	static String read(File file) throws IOException {
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery == null) return query;
		for (String pair : rawQuery.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) query.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	static byte[] json(String name, String value) {
		return ("{" + quote(name) + ":" + quote(value) + "}").getBytes(StandardCharsets.UTF_8);
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
