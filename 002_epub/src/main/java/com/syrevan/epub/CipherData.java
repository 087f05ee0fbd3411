package com.syrevan.epub;

/** An XML-Encryption CipherData: the entry it encrypts, or the value itself. */
public class CipherData {
	/**
	 * Both fields start as empty strings, not null, when left unset.
	 */
	public String reference = "";
	public String value = "";
}
