package com.syrevan.epub;

/**
 * Small container holding three related strings.
 */
public class StringBundle {
	/**
	 * All three fields start as empty strings, never null.
	 */
	public String first = "";
	public String second = "";
	public String third = "";
}
