package com.syrevan.epub;

import java.net.URLEncoder;

/** Encodes a value for a URL query. */
class ParamEncoder {
	static final ParamEncoder instance = new ParamEncoder();

	static ParamEncoder getInstance() {
		return instance;
	}

	String encode(String value) {
		try {
			// Spaces become '+'; on failure the result is an empty string, not null.
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
