package com.syrevan.epub;

/** A text fragment and its character offset range. */
class TextFragment{
	String textId = new String();
	String source = new String();
	String text = "";
	/**
	 * -1 means no offset has been set.
	 */
	int startOffset = -1;
  	int endOffset = -1;

  	public String describe(){
  		return "Text id:"+textId+"   source:"+source;
	}
}
