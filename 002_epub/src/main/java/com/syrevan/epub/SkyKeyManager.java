package com.syrevan.epub;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Holds the access token AccessTokenTask fetches for later key requests. */
class SkyKeyManager {
	String accessToken;

	/** Asks the server at url, with the given query, for an access token; the answer's body is the token. */
	String requestAccessToken(String url, String query) throws IOException {
		// The query goes in as given, so it must already be URL-encoded, as ParamEncoder does.
		InputStream in = new URL(url + "?" + query).openStream();
		try {
			// Surrounding whitespace, such as a trailing newline, is not part of the token.
			return new String(IOUtils.toByteArray(in), "UTF-8").trim();
		} finally {
			in.close();
		}
	}
}
