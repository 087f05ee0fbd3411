package com.syrevan.epub;

/** One display option, such as fixed-layout=true. */
public class DisplayOption {
	/**
	 * Name and value are kept as text; a true value stays the string "true".
	 */
	public String name = "";
	public String value = "";
}
