package com.syrevan.epub;

import java.util.ArrayList;

/** META-INF/encryption.xml: the encrypted entries and their keys. */
public class EncryptionData {
	public String uuid = "";
	public ArrayList<EncryptedData> dataList = new ArrayList<EncryptedData>();
	public ArrayList<EncryptedKey> keyList = new ArrayList<EncryptedKey>();
}
