package de.brasatia.admforce.data;

import android.app.Application;

/**
 * The user of the app: filled from the login reply, or by the user type chosen offline.
 * All texts start empty, because the user type is read before anyone has logged in.
 */
public class User extends Application {
	int id = 0;
	String username = "";
	String password = "";
	String firstname = "";
	String lastname = "";
	String email = "";
	String user_type = "";

	MainModel mainModel;

	public User(MainModel mainModel) {
		this.mainModel = mainModel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
}
