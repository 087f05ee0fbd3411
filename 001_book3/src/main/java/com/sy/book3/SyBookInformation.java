package com.sy.book3;

/**
 * One book of the server's purchased-book list, stored by SyDatabase.insertEmptyBook before it
 * is downloaded. path is the book's URL and image its cover's URL; expiredate is yyyyMMdd (see
 * GeneralUtil.isExpired).
 */
public class SyBookInformation {
	/**
	 * No setter or constructor fills these here, so an instance made with new has every field null
	 * and purchaseDate 0.
	 */
	private String name;
	private String author;
	private String path;
	private String image;
	private String division;
	private String expiredate;
	private String categoryName;
	private String categoryCode;
	private int purchaseDate;

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getPath() {
		return path;
	}

	public String getImage() {
		return image;
	}

	public String getDivision() {
		return division;
	}

	public String getExpiredate() {
		return expiredate;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public int getPurchaseDate() {
		return purchaseDate;
	}

}
