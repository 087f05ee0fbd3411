package com.syrevan.epub;

/** The Java object the fixed-layout pages' script reaches under getInterfaceName(). */
class PageScriptBridge {
	final ReaderView reader;

	PageScriptBridge(ReaderView reader) {
		this.reader = reader;
	}

	String getInterfaceName() {
		return "FixedBridge";
	}
}
