/*
 * Holds the resource, key name and retrieval method of one encryption key.
 */
package com.syrevan.epub;

/** An XML-Encryption KeyInfo. */
public class KeyInfo {
	public String resource = "";
	public String keyName = "";
	public StringPair retrievalMethod;
}
