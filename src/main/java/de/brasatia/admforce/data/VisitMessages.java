/*
 * Keeps the visit messenger messages on the device. The constructor loads the stored XML file into
 * localMessages, and updateMessages fetches the server list into serverMessages, downloads missing
 * images and hands both lists to syncMessages, which saves the merged result through saveXML.
 * hasNewMessages triggers that fetch at most every five minutes while online and verified, then
 * reports whether any local message is unread. Read flags exist only on the device: a fetch starts
 * each message as unread, and syncMessages copies the flag of the stored message with the same id.
 * After a sync both lists can hold the same Message objects, so setReadAllMessages marks both.
 */
package de.brasatia.admforce.data;

import android.app.Application;
import android.util.Log;

import de.brasatia.core.WebserviceConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jdom2.DocType;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class VisitMessages extends Application {
	
	/**
	 * Highest message id read from the XML file by loadXML; syncMessages overwrites it with
	 * last_server_id.
	 */
	int last_local_id = 0;
	
	/**
	 * Highest id seen across server fetches; it is never reset, so it only grows.
	 */
	int last_server_id = 0;
	
	/**
	 * Epoch milliseconds of the last fetch attempt; it starts at 0, so the first hasNewMessages
	 * call while online refreshes at once.
	 */
	long last_timestamp = 0;
	
	/**
	 * Messages as shown to the user and returned by getMessages; filled from the file and kept in
	 * step with the server by syncMessages.
	 */
	LinkedList<Message> localMessages = new LinkedList<Message>();
	
	/**
	 * Result of the last fetch; saveXML writes this list to the file, not localMessages.
	 */
	LinkedList<Message> serverMessages = new LinkedList<Message>();
	
	WebserviceConnector webserviceConnector;
	
	MainModel mainModel;
	
	public VisitMessages(MainModel mainModel){
		webserviceConnector = mainModel.getWebserviceConnector();
		this.mainModel = mainModel;
		// Loading before any fetch lets syncMessages take the read flags from the stored messages.
		loadXML();
	}
	
	@SuppressWarnings("unchecked")
	public void updateMessages(){
		
		Date today = new Date();
		Timestamp myTimestamp = new Timestamp(today.getTime());
		// Set before the request, so a failed or null fetch also postpones the next refresh by
		// five minutes.
		last_timestamp = myTimestamp.getTime();
		
		serverMessages.clear();
		
		// One key/value pair, module=getList, passed as the request parameters.
		String[][] data = new String[1][2];
        data[0][0] = "module";
        data[0][1] = "getList";

        JSONArray results = webserviceConnector.getResult("visit_messenger.php" , data);
        
        if (results != null) {
        	
        	for (int i = 0; i < results.size(); i++) {
        		
        		JSONObject jsonData = (JSONObject) results.get(i);
        		
        		Message message = new Message(mainModel);
        		
        		message.setId(Integer.valueOf(String.valueOf(jsonData.get("id"))));
        		
        		message.setUser_id(Integer.valueOf(String.valueOf(jsonData.get("user_id"))));
        		
        		message.setGroup_id(Integer.valueOf(String.valueOf(jsonData.get("group_id"))));
        		
        		message.setMessage_subject(String.valueOf(jsonData.get("message_subject")));
        		
        		message.setMessage_text(String.valueOf(jsonData.get("message_text")));
        		
        		// The images field is a semicolon-separated list of file names; blank entries,
        		// such as the one between two adjacent semicolons, are skipped below.
        		String[] splittedImages = String.valueOf(jsonData.get("images")).split(";");
        		
        		LinkedList<String> savedImages = new LinkedList<String>();
        		
        		for(int j = 0; j < splittedImages.length; j++){
        			if(!splittedImages[j].trim().equals("")){
        				
        				try {
        					
        					File image_folder = new File(MainModel.PATH + MainModel.MESSAGE_IMAGES);
            				if(!image_folder.exists()){
            					image_folder.mkdir();
            				}
        					
        					File local_image = new File(MainModel.PATH + MainModel.MESSAGE_IMAGES + "/" + splittedImages[j].trim());
        					// The canonical path must lie inside the image folder, so a name such
        					// as "../x" that resolves elsewhere is logged and left out of the
        					// message.
        					if(!local_image.getCanonicalPath().startsWith(image_folder.getCanonicalPath() + File.separator)){
        						Log.e("updateMessages", "Ungueltiger Bildname: " + splittedImages[j].trim());
        						continue;
        					}
            				// An image already on disk is not downloaded again, but its name is
            				// kept either way.
            				if(!local_image.exists()){
            					mainModel.saveImage(MainModel.SERVER_IMAGE_URL + splittedImages[j].trim(), MainModel.PATH + MainModel.MESSAGE_IMAGES + "/" + splittedImages[j].trim());
            				}
            				savedImages.add(splittedImages[j].trim());
        					
        				} catch (IOException e) {
        					Log.e("updateMessages", "Fehler beim Einlesen der Datei: " + e.getMessage());
        				}
        			}
        		}
        		message.setImages(savedImages);
        		
        		message.setMessage_created(String.valueOf(jsonData.get("message_created")));
        		
        		message.setActive(Integer.valueOf(String.valueOf(jsonData.get("active"))));
        		
        		// Server data carries no read flag; syncMessages replaces this 0 with the stored
        		// flag for known ids, so only new messages stay unread.
        		message.setRead(0);
        		
        		serverMessages.add(message);
        		
        		if(last_server_id < message.getId()){
        			last_server_id = message.getId();
        		}
        		
        	}
        	
        	syncMessages();
        	
        	saveXML(false);
        	
        }
        
	}
	
	@SuppressWarnings("unchecked")
	private void loadXML(){
	
		localMessages.clear();
	
		File f = new File(MainModel.PATH + MainModel.MESSAGES_FILENAME);
		if(f.exists()){
			
			// A parse or read error is logged and leaves localMessages empty, because build reads
			// the whole file before the loop runs. Each message element uses the same child layout
			// that saveXML writes, with one image element per file name.
			try (FileInputStream input = new FileInputStream(MainModel.PATH + MainModel.MESSAGES_FILENAME)) {
		        SAXBuilder sxbuild = new SAXBuilder();
		        Document doc = sxbuild.build(input);
		        List<Element> list = doc.getRootElement().getChildren("message");
		        for (int i = 0; i < list.size(); i++){
		        	Message message = new Message(mainModel);
		        	Element item = list.get(i);
		        	message.setId(Integer.valueOf(item.getChild("id").getText()));
		        	message.setUser_id(Integer.valueOf(item.getChild("user_id").getText()));
		        	message.setGroup_id(Integer.valueOf(item.getChild("group_id").getText()));
		        	message.setMessage_subject(item.getChild("message_subject").getText());
		        	message.setMessage_text(item.getChild("message_text").getText());
		        	List<Element> item_list = item.getChild("images").getChildren("image");
		        	for (int j = 0; j < item_list.size(); j++){
			        	Element image_item = item_list.get(j);
			        	message.getImages().add(image_item.getText());
		        	}
			        message.setMessage_created(item.getChild("message_created").getText());
		        	message.setActive(Integer.valueOf(item.getChild("active").getText()));
		        	message.setRead(Integer.valueOf(item.getChild("read").getText()));
		        	localMessages.add(message);
		        	if(last_local_id < message.getId()){
		    			last_local_id = message.getId();
		    		}
		        }
			}
	        catch (JDOMException e) {
	        	Log.e("loadVisitMessages" , "JDOMException: " + e.getMessage());
	        }
	        catch (IOException e) {
	        	Log.e("loadVisitMessages" , "Fehler beim Einlesen der Datei: " + e.getMessage());
	        }
        
		}
        
	}
	
	/**
	 * Merges the fetched list into localMessages by id. Matched messages take the server content
	 * but keep their local read flag, new ids are appended, and local ids missing from the server
	 * are removed. Example: local ids 1 and 2 with server ids 2 and 3 leave local 2 (updated) and
	 * 3. An empty server result therefore empties localMessages.
	 */
	private void syncMessages(){
		for(int i = 0; i < serverMessages.size(); i++){
			boolean found = false;
			for(int j = 0; j < localMessages.size(); j++){
				if(serverMessages.get(i).getId() == localMessages.get(j).getId()){
					found = true;
					serverMessages.get(i).setRead(localMessages.get(j).getRead());
					localMessages.get(j).update(serverMessages.get(i));
				}
			}
			if(!found){
				// The appended object is the same one held in serverMessages, so later flag
				// changes reach both lists.
				localMessages.add(serverMessages.get(i));
			}
		}
		// drop local messages that no longer exist on the server
		for(int j = 0; j < localMessages.size(); j++){
			boolean found = false;
			for(int i = 0; i < serverMessages.size(); i++){
				if(serverMessages.get(i).getId() == localMessages.get(j).getId()){
					found = true;
				}
			}
			if(!found){
				localMessages.remove(j);
				// Step back after the removal so the element that moved into index j is not
				// skipped.
				j--;
			}
		}
		last_local_id = last_server_id;
		saveXML(false);
	}
	
	
	public boolean hasNewMessages(){
		boolean result = false;
		Date today = new Date();
		Timestamp myTimestamp = new Timestamp(today.getTime());
		long current_timestamp = myTimestamp.getTime();
		// refresh from the server at most every five minutes
		if(current_timestamp - last_timestamp > 300000L && mainModel.isOnline() && mainModel.isUserVerified()){
			updateMessages();
		}
		// The check runs after the optional refresh, so a message brought by that fetch is
		// reported in the same call.
		for(int j = 0; j < localMessages.size(); j++){
			if(localMessages.get(j).getRead() == 0){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Marks every message as read in both lists, because saveXML writes serverMessages, then saves
	 * so the flags survive a restart.
	 */
	public void setReadAllMessages(){
		for(int j = 0; j < localMessages.size(); j++){
			localMessages.get(j).setRead(1);
		}
		for(int j = 0; j < serverMessages.size(); j++){
			serverMessages.get(j).setRead(1);
		}
		saveXML(false);
	}
	
	@SuppressWarnings("unchecked")
	private void saveXML(boolean docTypeAvailable){

		// When no fetch result is held, such as after setReadAllMessages before any fetch, the
		// stored messages are written instead of an empty list.
		if(serverMessages.size() == 0){
			// A copy of the local list, so that clear() in updateMessages keeps the local messages
			// and their read flags.
			serverMessages = new LinkedList<Message>(localMessages);
		}
		
		Element root = new Element("messages");
		
		Document doc = new Document(root);
		
		// With true the document gets a DOCTYPE naming messages.dtd; every call in this class
		// passes false.
		if(docTypeAvailable){
			DocType doctype = new DocType("messages", "messages.dtd");
			doc.setDocType(doctype);
		}
		
		for(int i = 0; i < serverMessages.size(); i++){
			
			Element item = new Element("message");
			
			Element id_el = new Element("id");
			id_el.addContent(String.valueOf(serverMessages.get(i).getId()));
			item.addContent(id_el);

			Element user_id_el = new Element("user_id");
			user_id_el.addContent(String.valueOf(serverMessages.get(i).getUser_id()));
			item.addContent(user_id_el);
			
			Element group_id_el = new Element("group_id");
			group_id_el.addContent(String.valueOf(serverMessages.get(i).getGroup_id()));
			item.addContent(group_id_el);

			Element message_subject_el = new Element("message_subject");
			message_subject_el.addContent(serverMessages.get(i).getMessage_subject());
			item.addContent(message_subject_el);
			
			Element message_text_el = new Element("message_text");
			message_text_el.addContent(serverMessages.get(i).getMessage_text());
			item.addContent(message_text_el);
			
			Element images_el = new Element("images");
			for(int j = 0; j < serverMessages.get(i).getImages().size(); j++){
				Element image_el = new Element("image");
				image_el.addContent(serverMessages.get(i).getImages().get(j));
				images_el.addContent(image_el);
			}
			item.addContent(images_el);
			
			Element message_created_el = new Element("message_created");
			message_created_el.addContent(serverMessages.get(i).getMessage_created());
			item.addContent(message_created_el);
		
			Element active_el = new Element("active");
			active_el.addContent(String.valueOf(serverMessages.get(i).getActive()));
			item.addContent(active_el);
		
			Element read_el = new Element("read");
			// The read flag is written so that loadXML can restore it and syncMessages can carry
			// it over on the next fetch.
			read_el.addContent(String.valueOf(serverMessages.get(i).getRead()));
			item.addContent(read_el);

		    
		    root.addContent(item);
		    
		}
		    
	    XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
	    
	    try {
		    
	    	// The stream truncates the file, so each save replaces the whole stored list.
	    	FileOutputStream output = new FileOutputStream(MainModel.PATH + MainModel.MESSAGES_FILENAME);
		    
	    	outputter.output(doc,output);
		    
	    	output.close();
		
	    } catch (FileNotFoundException e) {
	    	Log.e("saveXML" , "FileNotFoundException: " + e.getMessage());
	    } catch (IOException e) {
	    	Log.e("saveXML" , "IOException: " + e.getMessage());
	    }
		
	}
	
	/**
	 * Returns the live list itself, so callers see later syncs and removals.
	 */
	public LinkedList<Message> getMessages(){
		return localMessages;
	}
	
	/**
	 * Counts unread local messages without triggering a server refresh, unlike hasNewMessages.
	 */
	public int getNewMessagesCount(){
		int counter = 0;
		for(int j = 0; j < localMessages.size(); j++){
			if(localMessages.get(j).getRead() == 0){
				counter ++;
			}
		}
		return counter;
	}

}
