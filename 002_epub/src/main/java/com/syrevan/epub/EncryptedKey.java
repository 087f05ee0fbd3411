package com.syrevan.epub;

/** An XML-Encryption EncryptedKey element. */
public class EncryptedKey {
	public String id = "";
	public EncryptionMethod method;
	public KeyInfo keyInfo;
	public CipherData cipherData;
}
