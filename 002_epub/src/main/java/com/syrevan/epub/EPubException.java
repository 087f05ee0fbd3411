/*
 * Checked exception whose message field holds "unknown" when no message is given.
 */
package com.syrevan.epub;

class EPubException extends Exception {
	String message;
	public EPubException(){
		message = "unknown";
	}
	public EPubException(String message){
		super(message);
		this.message = message;
	}
}
