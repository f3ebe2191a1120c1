/*
 * Holds one office message as plain fields that start at 0 or empty text, with the image names
 * kept in a list. The fields are filled one by one through the setters, or all at once by update,
 * which copies every field except id from another message.
 */
package de.brasatia.admforce.data;

import android.app.Application;

import java.util.LinkedList;

/**
 * A message from the office to the user, with the names of its images in message_images.
 * read is 0 while unread and 1 once shown.
 */
public class Message extends Application {
	int id = 0;
	int user_id = 0;
	int group_id = 0;
	String message_subject = "";
	String message_text = "";
	LinkedList<String> images = new LinkedList<String>();
	String message_created = "";
	int active = 0;
	int read = 0;

	MainModel mainModel;

	public Message(MainModel mainModel) {
		this.mainModel = mainModel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public String getMessage_subject() {
		return message_subject;
	}

	public void setMessage_subject(String message_subject) {
		this.message_subject = message_subject;
	}

	public String getMessage_text() {
		return message_text;
	}

	public void setMessage_text(String message_text) {
		this.message_text = message_text;
	}

	public LinkedList<String> getImages() {
		return images;
	}

	public void setImages(LinkedList<String> images) {
		this.images = images;
	}

	public String getMessage_created() {
		return message_created;
	}

	public void setMessage_created(String message_created) {
		this.message_created = message_created;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	/**
	 * Takes over the server's copy of this message; the read flag comes with it.
	 */
	public void update(Message message) {
		// id is not taken over, so this object keeps its own id while all other fields come from
		// the given message.
		this.user_id = message.getUser_id();
		this.group_id = message.getGroup_id();
		this.message_subject = message.getMessage_subject();
		this.message_text = message.getMessage_text();
		// The list object itself is taken, not its entries, so both messages share one list
		// afterwards.
		this.images = message.getImages();
		this.message_created = message.getMessage_created();
		this.active = message.getActive();
		// The given message's read value replaces the local one, so a 1 set here turns back to 0
		// if that message still says 0.
		this.read = message.getRead();
	}
}
