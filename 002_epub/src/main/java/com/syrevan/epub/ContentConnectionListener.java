/*
 * Answers the content loader's questions for the reader. Requests whose path contains skyepub.css
 * get the stylesheet the script listener supplies for the current chapter, or an empty string when
 * there is none. Book stylesheets and fonts are marked as ignored when the reader's style settings
 * disable them.
 */
package com.syrevan.epub;

class ContentConnectionListener implements ConnectionListener {

    EpubPageView reader;

    ContentConnectionListener(EpubPageView reader)
    {
        this.reader = reader;
    }
	@Override
	public void connectionRequested(String path) {
	}

	@Override
	public String getBuiltInContent(String path) {
		String builtInContent = "";
		if(path.contains("skyepub.css") && reader.scriptListener!=null)
		{
			String retrivedCSS = reader.scriptListener.getStyleForChapter(reader.chapterIndex);
			if(retrivedCSS!=null && !retrivedCSS.isEmpty())
			{
				builtInContent = retrivedCSS;
			}
		}
		return builtInContent;
	}

	@Override
	public Book getBook() {
		return reader.book;
	}

	@Override
	public boolean isIgnored(String path) {
		boolean result = false;
        if(reader.book==null)return result;
		// The checks run in order, so a Sigil book with Sigil styles off logs the Sigil message
		// even when book styles are also off; a font is kept if its path appears within fontName.
		if(path.contains(".css") && reader.book.isSigil==true && reader.isSigilStyleEnabled()==false)
		{
			reader.log("Sigil Stylesheet found and ignored.");
			result = true;
		}
		else if(path.contains(".css") && reader.isBookStyleEnabled()==false)
		{
			reader.log("Book Stylesheet found and ignored.");
			result = true;
		}
		else if(path.contains(".ttf") && reader.isBookFontIgnored() && reader.fontName.contains(path)==false)
		{
			reader.log("Book Font found and ignored.");
			result = true;
		}
		
		return result;
	}

}
