package com.syrevan.epub;

/** Posted when Book.parseXML has finished: tells the log the book is parsed. */
class ParseDoneRunnable implements Runnable {
	final Book book;

	ParseDoneRunnable(Book book) {
		this.book = book;
	}

	@Override
	public void run() {
		// Only logs the file name; the book is not changed here.
		book.debug(book.fileName + " parsed");
	}
}
