package com.sy.book3;

/**
 * One reading session, a row of table Statistics (id, Starttime, Endtime, BookCode, pagesRead).
 * Times are in SyDatabase.getDateString's format.
 */
public class Statistic {
	/**
	 * A plain row holder. Nothing here checks the times or counts, so an end before the start is
	 * stored as given.
	 */
	private int id;
	private String startTime;
	private String endTime;
	private int bookCode;
	private int pagesRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getBookCode() {
		return bookCode;
	}

	public void setBookCode(int bookCode) {
		this.bookCode = bookCode;
	}

	public int getPagesRead() {
		return pagesRead;
	}

	public void setPagesRead(int pagesRead) {
		this.pagesRead = pagesRead;
	}
}
