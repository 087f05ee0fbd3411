package com.sy.book3;

/**
 * The signed-in user, one row of table User (id, name, userid, password).
 */
public class User {
	/**
	 * A plain holder of one row. Nothing here checks or changes the values it is given.
	 */
	private int id;
	private String name;
	private String userId;
	private String password;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
