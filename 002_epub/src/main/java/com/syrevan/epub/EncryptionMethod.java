package com.syrevan.epub;

/** The algorithm URI of an XML-Encryption EncryptionMethod. */
public class EncryptionMethod {
	public String algorithm = "";
}
