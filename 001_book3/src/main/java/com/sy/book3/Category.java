package com.sy.book3;

/**
 * A shelf, one row of table Category (id, userid, name, CategoryCode, Sequence). Codes at or
 * above SySetting.UserBaseCategoryCode are the user's own shelves, lower ones come from the server.
 */
public class Category {
	private int id;
	private String userId;
	private String name;
	private String code;
	private int sequence;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public boolean isUserCategory() {
		// The code must be numeric: a non-numeric or null code throws NumberFormatException.
		return Integer.parseInt(code) >= SySetting.getUserBaseCategoryValue();
	}

	public boolean isUserBaseCategory() {
		// Called on the constant, so a null code gives false instead of throwing.
		return SySetting.UserBaseCategoryCode.equals(code);
	}

	// the shelf management list (DragNDropAdapter) shows a shelf by its name
	@Override
	public String toString() {
		return name;
	}
}
