/*
 * Public holder for one key string and one value string.
 */
package com.syrevan.epub;

public class StringPair { 
	public String key;
	public String value;
}
