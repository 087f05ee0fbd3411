package com.syrevan.epub;

/** An XML-Encryption EncryptedData element: one encrypted entry. */
public class EncryptedData {
	public String id = "";
	public EncryptionMethod method;
	public KeyInfo keyInfo;
	public CipherData cipherData;
}
