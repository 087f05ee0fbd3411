package com.syrevan.epub;

import java.io.InputStream;
import java.util.Scanner;

/** The script the fixed-layout reader puts into each page (the resource fixedScript.js). */
class EpubScriptProvider {
	static String fixedScript;

	static int getVersion() {
		return Setting.getVersion();
	}

	/**
	 * Read once on first use and kept in fixedScript; the \A delimiter makes next() return the
	 * whole resource.
	 */
	static String getFixedScript() {
		if (fixedScript == null) {
			InputStream in = EpubScriptProvider.class.getResourceAsStream("fixedScript.js");
			fixedScript = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		return fixedScript;
	}
}
