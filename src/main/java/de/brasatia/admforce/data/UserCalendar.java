/*
 * Keeps a user's visit calendar in two in-memory lists: entries pulled from the calendar.php web
 * service, and entries created on the device that still await upload. Each list is mirrored to its
 * own XML file under MainModel.PATH. When MainModel reports being online with a verified user,
 * intCalendar and syncOnline talk to the server; otherwise they fall back to the XML caches, and
 * both end by reloading the pending list from its file. Uploads go through addNewItems, which
 * inserts pending entries that have a branch id, keeps the rest, rewrites the pending file and
 * then refetches the full list, which also rewrites the calendar file. Device calendar entries are
 * kept in step through MainModel.updateAndoidCalendarEntry whenever an entry changes.
 */
package de.brasatia.admforce.data;

import android.app.Application;
import android.util.Log;

import de.brasatia.core.WebserviceConnector;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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

/**
 * Is created directly with a MainModel rather than by the platform. The add, update and remove
 * methods for pending entries each check MainModel's online and verified flags to decide whether
 * to upload at once or only write the pending file.
 */
public class UserCalendar extends Application {
    
    /**
     * Taken from MainModel once in the constructor; every server call in this class goes through
     * this reference, to calendar.php or calendar_insert.php.
     */
    WebserviceConnector webserviceConnector;
    MainModel mainModel;    
    /**
     * Entries as known to the server; loadCalendarDetails replaces this list, loadXML refills it
     * in place and saveXML writes it to CALENDAR_FILENAME.
     */
    LinkedList<CalendarItem> calendarItems = new LinkedList<CalendarItem>();
    /**
     * Entries created or edited on the device and not yet inserted on the server; saveXMLNew
     * writes it to CALENDAR_FILENAME_NEW. addNewItems swaps in a new list object, so a reference
     * obtained earlier from getCalendarNewItems goes stale.
     */
    LinkedList<CalendarItem> calendarNewItems = new LinkedList<CalendarItem>();
      
    /**
     * Stores the connector reference MainModel returns at this moment; a different connector that
     * MainModel hands out later is not picked up here.
     */
    public UserCalendar(MainModel mainModel){
        this.webserviceConnector = mainModel.getWebserviceConnector();
        this.mainModel = mainModel;
    }
    
    /**
     * Online, order matters: server-side changes are pulled and acknowledged first, then pending
     * entries are uploaded and the full list is refetched. addNewItems works on the pending list
     * already in memory, so entries present only in the pending file are uploaded here just if an
     * earlier call such as intCalendar loaded them. Offline, only the calendar cache is read. The
     * closing loadXMLNew replaces the pending list with the file contents, which after an upload
     * are the entries addNewItems could not send.
     */
    public void syncOnline(){
        if(mainModel.isOnline() && mainModel.isUserVerified()){
            updatedNewItems();
            addNewItems();
        } else {
            loadXML();
        }
        loadXMLNew();
    }
    
    /**
     * Initial load: online, it fetches the whole list (id 0) and rewrites the calendar file;
     * offline, it reads that file instead. Unlike syncOnline, nothing is uploaded or acknowledged,
     * and in either case the pending list is then read from its file.
     */
    public void intCalendar () {
        if(mainModel.isOnline() && mainModel.isUserVerified()){
            calendarItems = loadCalendarDetails(-1);
        } else {
            loadXML();
        }
        loadXMLNew();
    }
    
    /**
     * Builds a new list from the getCalendarList result in calendarItems, which calendar.xml then
     * caches, and returns it.
     */
    public LinkedList<CalendarItem> loadCalendarDetails(int calendarEntryId){
        // -1 is the value passed by the callers here and is sent as id 0; any other value is sent
        // unchanged.
        if(calendarEntryId == -1){   
            calendarEntryId = 0;
        }
        // Request parameters are key/value rows: row 0 picks the server module and row 1 carries
        // the id.
        Object[][] userData = new Object [2][2];
        userData[0][0] = "module";
        userData[0][1] = "getCalendarList";
        userData[1][0] = "id";
        userData[1][1] = calendarEntryId;
        

        JSONArray array = webserviceConnector.getResult("calendar.php", userData);
        // The field is replaced before the result is checked. On a null result callers get an
        // empty list and calendarItems is empty in memory, while the calendar file keeps its old
        // contents because saveXML is skipped.
        calendarItems = new LinkedList<CalendarItem>();
        if (array != null){
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonData = (JSONObject) array.get(i);
                
                CalendarItem calendarItem = new CalendarItem(mainModel);
                // Each value is read through String.valueOf, so a missing key or a JSON null
                // becomes the text "null". For the integer fields that text makes Integer.valueOf
                // throw NumberFormatException, which is not caught here and ends the load with the
                // field holding only the entries built so far.
                calendarItem.setId(Integer.valueOf(String.valueOf(jsonData.get("id"))));
                calendarItem.setVisits_datetime(String.valueOf(jsonData.get("visits_datetime")));
                calendarItem.setVisit_period(String.valueOf(jsonData.get("visit_period")));
                calendarItem.setVisit_branche_id(Integer.valueOf(String.valueOf(jsonData.get("visit_branche_id"))));
                calendarItem.setVisit_branche_number(String.valueOf(jsonData.get("visit_branche_number")));
                calendarItem.setVisit_branche(String.valueOf(jsonData.get("visit_branche")));
                calendarItem.setVisit_person_salutation(String.valueOf(jsonData.get("visit_person_salutation")));
                calendarItem.setVisit_person(String.valueOf(jsonData.get("visit_person")));                
                calendarItem.setVisit_subject(String.valueOf(jsonData.get("visit_subject")));
                calendarItem.setVisit_reason(String.valueOf(jsonData.get("visit_reason")));
                calendarItem.setReminder_date(String.valueOf(jsonData.get("reminder_date")));
                calendarItem.setUser_id(Integer.valueOf(String.valueOf(jsonData.get("user_id"))));
                calendarItem.setMade_on_tab(Integer.valueOf(String.valueOf(jsonData.get("made_on_tab"))));
                calendarItem.setTab_updated(Integer.valueOf(String.valueOf(jsonData.get("tab_updated"))));
                calendarItem.setTab_cal_id(String.valueOf(jsonData.get("tab_cal_id")));
                calendarItem.setEntry_date(String.valueOf(jsonData.get("entry_date")));                
                calendarItem.setDeleted(Integer.valueOf(String.valueOf(jsonData.get("deleted"))));
                calendarItem.setDeleted_user(Integer.valueOf(String.valueOf(jsonData.get("deleted_user"))));
                calendarItem.setDeleted_date(String.valueOf(jsonData.get("deleted_date")));
                
                calendarItems.add(calendarItem); 
            }
            // The freshly built list is written out so that a later offline start through loadXML
            // sees the same entries.
            saveXML(false);
            return calendarItems;
        } else {
            return calendarItems;
        }
    }
    
    /**
     * Asks the server for entries changed there, pushes each one into the device calendar and then
     * reports its id back with setUpdatedItems. The entries are not added to calendarItems;
     * syncOnline refreshes that list afterwards through addNewItems. A parse failure on one entry
     * stops the loop, leaving that entry and all later ones unreported.
     */
    public void updatedNewItems(){
        // Only the module row is sent, with no id, so which entries count as updated is determined
        // by the server's answer alone.
        Object[][] userData = new Object [1][2];
        userData[0][0] = "module";
        userData[0][1] = "getUpdatedItems";

        JSONArray array = webserviceConnector.getResult("calendar.php", userData);
        if (array != null){
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonData = (JSONObject) array.get(i);
                
                CalendarItem calendarItem = new CalendarItem(mainModel);
                calendarItem.setId(Integer.valueOf(String.valueOf(jsonData.get("id"))));
                calendarItem.setVisits_datetime(String.valueOf(jsonData.get("visits_datetime")));
                calendarItem.setVisit_period(String.valueOf(jsonData.get("visit_period")));
                calendarItem.setVisit_branche_id(Integer.valueOf(String.valueOf(jsonData.get("visit_branche_id"))));
                calendarItem.setVisit_branche_number(String.valueOf(jsonData.get("visit_branche_number")));
                calendarItem.setVisit_branche(String.valueOf(jsonData.get("visit_branche")));
                calendarItem.setVisit_person_salutation(String.valueOf(jsonData.get("visit_person_salutation")));
                calendarItem.setVisit_person(String.valueOf(jsonData.get("visit_person")));                
                calendarItem.setVisit_subject(String.valueOf(jsonData.get("visit_subject")));
                calendarItem.setVisit_reason(String.valueOf(jsonData.get("visit_reason")));
                calendarItem.setReminder_date(String.valueOf(jsonData.get("reminder_date")));
                calendarItem.setUser_id(Integer.valueOf(String.valueOf(jsonData.get("user_id"))));
                calendarItem.setMade_on_tab(Integer.valueOf(String.valueOf(jsonData.get("made_on_tab"))));
                calendarItem.setTab_updated(Integer.valueOf(String.valueOf(jsonData.get("tab_updated"))));
                calendarItem.setTab_cal_id(String.valueOf(jsonData.get("tab_cal_id")));
                calendarItem.setEntry_date(String.valueOf(jsonData.get("entry_date")));                
                calendarItem.setDeleted(Integer.valueOf(String.valueOf(jsonData.get("deleted"))));
                calendarItem.setDeleted_user(Integer.valueOf(String.valueOf(jsonData.get("deleted_user"))));
                calendarItem.setDeleted_date(String.valueOf(jsonData.get("deleted_date")));
                
                // The device entry is updated before the server is told, so if that call throws,
                // the entry is never acknowledged on the server.
                mainModel.updateAndoidCalendarEntry(calendarItem);
                updatedUpdatedCalendarItem(calendarItem);
            }
        }
    }
    
    /**
     * Queries the getTodayOpenItems module and returns a separate list. The local variable shadows
     * the field, so neither calendarItems nor any file is touched, and a null server result yields
     * an empty list. Field parsing throws NumberFormatException on the same inputs as in
     * loadCalendarDetails.
     */
    public LinkedList<CalendarItem> getTodaysOpenItems(){
        Object[][] userData = new Object [1][2];
        userData[0][0] = "module";
        userData[0][1] = "getTodayOpenItems";

        JSONArray array = webserviceConnector.getResult("calendar.php", userData);
        LinkedList<CalendarItem> calendarItems = new LinkedList<CalendarItem>();
        if (array != null){
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonData = (JSONObject) array.get(i);
                
                CalendarItem calendarItem = new CalendarItem(mainModel);
                calendarItem.setId(Integer.valueOf(String.valueOf(jsonData.get("id"))));
                calendarItem.setVisits_datetime(String.valueOf(jsonData.get("visits_datetime")));
                calendarItem.setVisit_period(String.valueOf(jsonData.get("visit_period")));
                calendarItem.setVisit_branche_id(Integer.valueOf(String.valueOf(jsonData.get("visit_branche_id"))));
                calendarItem.setVisit_branche_number(String.valueOf(jsonData.get("visit_branche_number")));
                calendarItem.setVisit_branche(String.valueOf(jsonData.get("visit_branche")));
                calendarItem.setVisit_person_salutation(String.valueOf(jsonData.get("visit_person_salutation")));
                calendarItem.setVisit_person(String.valueOf(jsonData.get("visit_person")));                
                calendarItem.setVisit_subject(String.valueOf(jsonData.get("visit_subject")));
                calendarItem.setVisit_reason(String.valueOf(jsonData.get("visit_reason")));
                calendarItem.setReminder_date(String.valueOf(jsonData.get("reminder_date")));
                calendarItem.setUser_id(Integer.valueOf(String.valueOf(jsonData.get("user_id"))));
                calendarItem.setMade_on_tab(Integer.valueOf(String.valueOf(jsonData.get("made_on_tab"))));
                calendarItem.setTab_updated(Integer.valueOf(String.valueOf(jsonData.get("tab_updated"))));
                calendarItem.setTab_cal_id(String.valueOf(jsonData.get("tab_cal_id")));
                calendarItem.setEntry_date(String.valueOf(jsonData.get("entry_date")));                
                calendarItem.setDeleted(Integer.valueOf(String.valueOf(jsonData.get("deleted"))));
                calendarItem.setDeleted_user(Integer.valueOf(String.valueOf(jsonData.get("deleted_user"))));
                calendarItem.setDeleted_date(String.valueOf(jsonData.get("deleted_date")));
                
                calendarItems.add(calendarItem); 
            }
            return calendarItems;
        } else {
            return calendarItems;
        }
        
        
    }
    
    /**
     * Sends only the entry id to the setUpdatedItems module through update; the result of that
     * call is not inspected.
     */
    private void updatedUpdatedCalendarItem(CalendarItem calendarItem){
        Object[][] itemsData = new Object [2][2];
        itemsData[0][0] = "module";
        itemsData[0][1] = "setUpdatedItems";
        itemsData[1][0] = "id";
        itemsData[1][1] = calendarItem.getId();
        webserviceConnector.update("calendar.php", itemsData);
    }
    
    /**
     * Uploads pending entries in list order. An entry with branch id 0 first gets its id and
     * company from MainModel.getBranche by branch number, and its device entry is updated; if the
     * id is still 0 afterwards, the entry stays pending. Example: pending A has id 5, B has 0 and
     * resolves to 12, and C has 0 and resolves to 0; A and B are inserted, and only C remains and
     * is written to the pending file.
     */
    public void addNewItems(){
        LinkedList<CalendarItem> calendarOpenItems = new LinkedList<CalendarItem>();
        for (int i = 0; i < calendarNewItems.size(); i++){
            if(calendarNewItems.get(i).getVisit_branche_id() == 0){
                // The lookup key is the branch number; the returned branch's detail id and company
                // name are copied onto the entry before the device entry is refreshed with them.
                Branche branche = mainModel.getBranche(calendarNewItems.get(i).getVisit_branche_number());
                calendarNewItems.get(i).setVisit_branche_id(branche.getBranchesDetailsId());
                calendarNewItems.get(i).setVisit_branche(branche.getCompany());
                mainModel.updateAndoidCalendarEntry(calendarNewItems.get(i));
            }
            
            if(calendarNewItems.get(i).getVisit_branche_id() != 0){
                // Eighteen key/value rows, one per column. The entry id is not among them, and
                // numeric fields are turned into text before sending.
                Object[][] itemsData = new Object [18][2];
                itemsData[0][0] = "visits_datetime";
                itemsData[0][1] = calendarNewItems.get(i).getVisits_datetime();
                itemsData[1][0] = "visit_period";
                itemsData[1][1] = calendarNewItems.get(i).getVisit_period();
                itemsData[2][0] = "visit_branche_id";
                itemsData[2][1] = String.valueOf(calendarNewItems.get(i).getVisit_branche_id());
                itemsData[3][0] = "visit_branche_number";
                itemsData[3][1] = calendarNewItems.get(i).getVisit_branche_number();
                itemsData[4][0] = "visit_branche";
                itemsData[4][1] = calendarNewItems.get(i).getVisit_branche();
                itemsData[5][0] = "visit_person_salutation";
                itemsData[5][1] = calendarNewItems.get(i).getVisit_person_salutation();
                itemsData[6][0] = "visit_person";
                itemsData[6][1] = calendarNewItems.get(i).getVisit_person();
                itemsData[7][0] = "visit_subject";
                itemsData[7][1] = calendarNewItems.get(i).getVisit_subject();
                itemsData[8][0] = "visit_reason";
                itemsData[8][1] = calendarNewItems.get(i).getVisit_reason();
                itemsData[9][0] = "reminder_date";
                itemsData[9][1] = calendarNewItems.get(i).getReminder_date();
                itemsData[10][0] = "user_id";
                itemsData[10][1] = String.valueOf(calendarNewItems.get(i).getUser_id());
                itemsData[11][0] = "made_on_tab";
                itemsData[11][1] = String.valueOf(calendarNewItems.get(i).getMade_on_tab());
                itemsData[12][0] = "tab_updated";
                itemsData[12][1] = String.valueOf(calendarNewItems.get(i).getTab_updated());
                itemsData[13][0] = "tab_cal_id";
                itemsData[13][1] = String.valueOf(calendarNewItems.get(i).getTab_cal_id());
                itemsData[14][0] = "entry_date";
                itemsData[14][1] = calendarNewItems.get(i).getEntry_date();                
                itemsData[15][0] = "deleted";
                itemsData[15][1] = String.valueOf(calendarNewItems.get(i).getDeleted());
                itemsData[16][0] = "deleted_user";
                itemsData[16][1] = String.valueOf(calendarNewItems.get(i).getDeleted_user());
                itemsData[17][0] = "deleted_date";
                itemsData[17][1] = calendarNewItems.get(i).getDeleted_date();
                // insert posts the rows to calendar_insert.php; its outcome is not checked before
                // the entry leaves the pending list.
                webserviceConnector.insert("calendar_insert.php", itemsData);
            } else {
                calendarOpenItems.add(calendarNewItems.get(i));
            }
        }       
        // Clearing also empties the old list object, which affects any caller still holding it;
        // the field then points at the entries left unsent.
        calendarNewItems.clear();
        calendarNewItems = calendarOpenItems;
        // The pending file is rewritten before the refetch, so it already holds only the unsent
        // entries if the refetch later throws. The refetch then brings the inserted entries into
        // calendarItems and the calendar file.
        saveXMLNew(false);
        calendarItems = loadCalendarDetails(-1); 
    }
    
    /**
     * Serialises calendarItems as a calendar root with one calendar_item per entry and one child
     * per field, pretty printed, to CALENDAR_FILENAME under MainModel.PATH. Values go through
     * String.valueOf, so a null string field is stored as the text "null" and reads back as that
     * text. The two branch fields are written in a different order than in saveXMLNew, which does
     * not matter because loadXML looks children up by name.
     */
    public void saveXML(boolean docTypeAvailable){
        Element root = new Element("calendar");
        Document doc = new Document(root);
        // When true, a DOCTYPE naming calendar.dtd is written. Every caller passes false.
        if(docTypeAvailable){
            DocType doctype = new DocType("calendar","calendar.dtd");
            doc.setDocType(doctype);
        }
        for(int i = 0; i < calendarItems.size(); i++){
            Element item = new Element("calendar_item");
            Element id = new Element("id");
            id.addContent(String.valueOf(calendarItems.get(i).getId()));
            item.addContent(id);
            
            Element visits_datetime = new Element("visits_datetime");
            visits_datetime.addContent(String.valueOf(calendarItems.get(i).getVisits_datetime()));
            item.addContent(visits_datetime);
            
            Element visit_period = new Element("visit_period");
            visit_period.addContent(String.valueOf(calendarItems.get(i).getVisit_period()));
            item.addContent(visit_period);
            
            Element visit_branche_id = new Element("visit_branche_id");
            visit_branche_id.addContent(String.valueOf(calendarItems.get(i).getVisit_branche_id()));
            item.addContent(visit_branche_id);
            
            Element visit_branche = new Element("visit_branche");
            visit_branche.addContent(String.valueOf(calendarItems.get(i).getVisit_branche()));
            item.addContent(visit_branche);
            
            Element visit_branche_number = new Element("visit_branche_number");
            visit_branche_number.addContent(String.valueOf(calendarItems.get(i).getVisit_branche_number()));
            item.addContent(visit_branche_number);
            
            Element visit_person_salutation = new Element("visit_person_salutation");
            visit_person_salutation.addContent(String.valueOf(calendarItems.get(i).getVisit_person_salutation()));
            item.addContent(visit_person_salutation);
            
            Element visit_person = new Element("visit_person");
            visit_person.addContent(String.valueOf(calendarItems.get(i).getVisit_person()));
            item.addContent(visit_person);
            
            Element visit_subject = new Element("visit_subject");
            visit_subject.addContent(String.valueOf(calendarItems.get(i).getVisit_subject()));
            item.addContent(visit_subject);
            
            Element visit_reason = new Element("visit_reason");
            visit_reason.addContent(String.valueOf(calendarItems.get(i).getVisit_reason()));
            item.addContent(visit_reason);
            
            Element reminder_date = new Element("reminder_date");
            reminder_date.addContent(String.valueOf(calendarItems.get(i).getReminder_date()));
            item.addContent(reminder_date);
            
            Element user_id = new Element("user_id");
            user_id.addContent(String.valueOf(calendarItems.get(i).getUser_id()));
            item.addContent(user_id);
            
            Element made_on_tab = new Element("made_on_tab");
            made_on_tab.addContent(String.valueOf(calendarItems.get(i).getMade_on_tab()));
            item.addContent(made_on_tab);
            
            Element tab_updated = new Element("tab_updated");
            tab_updated.addContent(String.valueOf(calendarItems.get(i).getTab_updated()));
            item.addContent(tab_updated);
            
            Element tab_cal_id = new Element("tab_cal_id");
            tab_cal_id.addContent(String.valueOf(calendarItems.get(i).getTab_cal_id()));
            item.addContent(tab_cal_id);
            
            Element entry_date = new Element("entry_date");
            entry_date.addContent(String.valueOf(calendarItems.get(i).getEntry_date()));
            item.addContent(entry_date);
                        
            Element deleted = new Element("deleted");
            deleted.addContent(String.valueOf(calendarItems.get(i).getDeleted()));
            item.addContent(deleted);
            
            Element deleted_user = new Element("deleted_user");
            deleted_user.addContent(String.valueOf(calendarItems.get(i).getDeleted_user()));
            item.addContent(deleted_user);
            
            Element deleted_date = new Element("deleted_date");
            deleted_date.addContent(String.valueOf(calendarItems.get(i).getDeleted_date()));
            item.addContent(deleted_date);
            
            root.addContent(item);
        }
        
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        
        try {
            // FileOutputStream truncates any existing file, so the previous contents are replaced
            // rather than appended to.
            FileOutputStream output = new FileOutputStream(MainModel.PATH+MainModel.CALENDAR_FILENAME);
            
            outputter.output(doc, output);
            output.close();
        }
        catch(java.io.FileNotFoundException e){
            Log.e("saveXML","FileNotFoundException: " + e.getMessage());
        }
        catch(IOException e){
            Log.e("saveXML","IOException: " + e.getMessage());
        }
    }
    
    /**
     * Writes calendarNewItems in the same element layout to CALENDAR_FILENAME_NEW, which
     * loadXMLNew reads back. It is called whenever the pending list changes offline and at the end
     * of addNewItems. With an empty list it writes a root element with no items, so the file then
     * loads as an empty list.
     */
    public void saveXMLNew(boolean docTypeAvailable){
        Element root = new Element("calendar");
        Document doc = new Document(root);
        // When true, the output declares a calendar DOCTYPE pointing at calendar.dtd; the call
        // sites in this class pass false.
        if(docTypeAvailable){
            DocType doctype = new DocType("calendar","calendar.dtd");
            doc.setDocType(doctype);
        }
        for(int i = 0; i < calendarNewItems.size(); i++){
            Element item = new Element("calendar_item");
            Element id = new Element("id");
            id.addContent(String.valueOf(calendarNewItems.get(i).getId()));
            item.addContent(id);
            
            Element visits_datetime = new Element("visits_datetime");
            visits_datetime.addContent(String.valueOf(calendarNewItems.get(i).getVisits_datetime()));
            item.addContent(visits_datetime);
            
            Element visit_period = new Element("visit_period");
            visit_period.addContent(String.valueOf(calendarNewItems.get(i).getVisit_period()));
            item.addContent(visit_period);
            
            Element visit_branche_id = new Element("visit_branche_id");
            visit_branche_id.addContent(String.valueOf(calendarNewItems.get(i).getVisit_branche_id()));
            item.addContent(visit_branche_id);
            
            Element visit_branche_number = new Element("visit_branche_number");
            visit_branche_number.addContent(String.valueOf(calendarNewItems.get(i).getVisit_branche_number()));
            item.addContent(visit_branche_number);
            
            Element visit_branche = new Element("visit_branche");
            visit_branche.addContent(String.valueOf(calendarNewItems.get(i).getVisit_branche()));
            item.addContent(visit_branche);            
            
            Element visit_person_salutation = new Element("visit_person_salutation");
            visit_person_salutation.addContent(String.valueOf(calendarNewItems.get(i).getVisit_person_salutation()));
            item.addContent(visit_person_salutation);
            
            Element visit_person = new Element("visit_person");
            visit_person.addContent(String.valueOf(calendarNewItems.get(i).getVisit_person()));
            item.addContent(visit_person);
            
            Element visit_subject = new Element("visit_subject");
            visit_subject.addContent(String.valueOf(calendarNewItems.get(i).getVisit_subject()));
            item.addContent(visit_subject);
            
            Element visit_reason = new Element("visit_reason");
            visit_reason.addContent(String.valueOf(calendarNewItems.get(i).getVisit_reason()));
            item.addContent(visit_reason);
            
            Element reminder_date = new Element("reminder_date");
            reminder_date.addContent(String.valueOf(calendarNewItems.get(i).getReminder_date()));
            item.addContent(reminder_date);
            
            Element user_id = new Element("user_id");
            user_id.addContent(String.valueOf(calendarNewItems.get(i).getUser_id()));
            item.addContent(user_id);
            
            Element made_on_tab = new Element("made_on_tab");
            made_on_tab.addContent(String.valueOf(calendarNewItems.get(i).getMade_on_tab()));
            item.addContent(made_on_tab);
            
            Element tab_updated = new Element("tab_updated");
            tab_updated.addContent(String.valueOf(calendarNewItems.get(i).getTab_updated()));
            item.addContent(tab_updated);
            
            Element tab_cal_id = new Element("tab_cal_id");
            tab_cal_id.addContent(String.valueOf(calendarNewItems.get(i).getTab_cal_id()));
            item.addContent(tab_cal_id);
            
            Element entry_date = new Element("entry_date");
            entry_date.addContent(String.valueOf(calendarNewItems.get(i).getEntry_date()));
            item.addContent(entry_date);
                        
            Element deleted = new Element("deleted");
            deleted.addContent(String.valueOf(calendarNewItems.get(i).getDeleted()));
            item.addContent(deleted);
            
            Element deleted_user = new Element("deleted_user");
            deleted_user.addContent(String.valueOf(calendarNewItems.get(i).getDeleted_user()));
            item.addContent(deleted_user);
            
            Element deleted_date = new Element("deleted_date");
            deleted_date.addContent(String.valueOf(calendarNewItems.get(i).getDeleted_date()));
            item.addContent(deleted_date);
            
            root.addContent(item);
        }
        
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        
        try {
            FileOutputStream output = new FileOutputStream(MainModel.PATH+MainModel.CALENDAR_FILENAME_NEW);
            
            outputter.output(doc, output);
            output.close();
        }
        catch(java.io.FileNotFoundException e){
            Log.e("saveXML","FileNotFoundException: " + e.getMessage());
        }
        catch(IOException e){
            Log.e("saveXML","IOException: " + e.getMessage());
        }
    }
    
    /**
     * Clears calendarItems first, so a missing or unparsable file leaves the list empty after the
     * logged exception. visit_period and made_on_tab may be absent, and the entry then keeps
     * whatever CalendarItem sets for them. Any other missing child gives a NullPointerException
     * from getText, and non-numeric text in an integer field gives a NumberFormatException.
     * Neither is caught, so the entries read so far stay in the list.
     */
    private void loadXML(){     
        calendarItems.clear();
        // try-with-resources closes the stream whether parsing succeeds or throws.
        try (FileInputStream input = new FileInputStream(MainModel.PATH+MainModel.CALENDAR_FILENAME)) {
            SAXBuilder sxbuild = new SAXBuilder();
            Document doc = sxbuild.build(input);
            Element root = doc.getRootElement();
            if(root.getChildren("calendar_item") != null){
                List<Element> list = root.getChildren("calendar_item");
                for (int i = 0; i < list.size(); i++){
                    Element item= list.get(i);
                    CalendarItem calendarItem = new CalendarItem(mainModel);
                    calendarItem.setId(Integer.valueOf(item.getChild("id").getText()));
                    calendarItem.setVisits_datetime(item.getChild("visits_datetime").getText());
                    // An item written without visit_period is still accepted instead of failing on
                    // the missing child.
                    if(item.getChild("visit_period") != null){
                        calendarItem.setVisit_period(item.getChild("visit_period").getText());
                    }
                    calendarItem.setVisit_branche_id(Integer.valueOf(item.getChild("visit_branche_id").getText()));
                    calendarItem.setVisit_branche(item.getChild("visit_branche").getText());
                    calendarItem.setVisit_branche_number(item.getChild("visit_branche_number").getText());
                    calendarItem.setVisit_person_salutation(item.getChild("visit_person_salutation").getText());
                    calendarItem.setVisit_person(item.getChild("visit_person").getText());                
                    calendarItem.setVisit_subject(item.getChild("visit_subject").getText());
                    calendarItem.setVisit_reason(item.getChild("visit_reason").getText());
                    calendarItem.setReminder_date(item.getChild("reminder_date").getText());
                    calendarItem.setUser_id(Integer.valueOf(item.getChild("user_id").getText()));
                    if(item.getChild("made_on_tab") != null){
                        calendarItem.setMade_on_tab(Integer.valueOf(item.getChild("made_on_tab").getText()));
                    }
                    calendarItem.setTab_updated(Integer.valueOf(item.getChild("tab_updated").getText()));
                    calendarItem.setTab_cal_id(item.getChild("tab_cal_id").getText());
                    calendarItem.setEntry_date(item.getChild("entry_date").getText());                
                    calendarItem.setDeleted(Integer.valueOf(item.getChild("deleted").getText()));
                    calendarItem.setDeleted_user(Integer.valueOf(item.getChild("deleted_user").getText()));
                    calendarItem.setDeleted_date(item.getChild("deleted_date").getText());
                    
                    calendarItems.add(calendarItem);
                }
            }
        }
        catch (JDOMException e) {
            Log.e("loadItemsDelivery","JDOMException: " + e.getMessage());
        }
        catch (IOException e) {
            Log.e("loadItemsDelivery","Fehler beim Einlesen der Datei: " + e.getMessage());
        }
    }
    
    /**
     * Same parsing as loadXML, but it clears and fills calendarNewItems from
     * CALENDAR_FILENAME_NEW. syncOnline and intCalendar call it last, so after either of them the
     * pending list mirrors the file.
     */
    private void loadXMLNew(){        
        calendarNewItems.clear();
        try (FileInputStream input = new FileInputStream(MainModel.PATH+MainModel.CALENDAR_FILENAME_NEW)) {
            SAXBuilder sxbuild = new SAXBuilder();
            Document doc = sxbuild.build(input);
            Element root = doc.getRootElement();
            if(root.getChildren("calendar_item") != null){
                List<Element> list = root.getChildren("calendar_item");
                for (int i = 0; i < list.size(); i++){
                    Element item= list.get(i);
                    CalendarItem calendarItem = new CalendarItem(mainModel);
                    calendarItem.setId(Integer.valueOf(item.getChild("id").getText()));
                    calendarItem.setVisits_datetime(item.getChild("visits_datetime").getText());
                    if(item.getChild("visit_period") != null){
                        calendarItem.setVisit_period(item.getChild("visit_period").getText());
                    }
                    calendarItem.setVisit_branche_id(Integer.valueOf(item.getChild("visit_branche_id").getText()));
                    calendarItem.setVisit_branche(item.getChild("visit_branche").getText());
                    calendarItem.setVisit_branche_number(item.getChild("visit_branche_number").getText());
                    calendarItem.setVisit_person_salutation(item.getChild("visit_person_salutation").getText());
                    calendarItem.setVisit_person(item.getChild("visit_person").getText());                
                    calendarItem.setVisit_subject(item.getChild("visit_subject").getText());
                    calendarItem.setVisit_reason(item.getChild("visit_reason").getText());
                    calendarItem.setReminder_date(item.getChild("reminder_date").getText());
                    calendarItem.setUser_id(Integer.valueOf(item.getChild("user_id").getText()));
                    if(item.getChild("made_on_tab") != null){
                        calendarItem.setMade_on_tab(Integer.valueOf(item.getChild("made_on_tab").getText()));
                    }
                    calendarItem.setTab_updated(Integer.valueOf(item.getChild("tab_updated").getText()));
                    calendarItem.setTab_cal_id(item.getChild("tab_cal_id").getText());
                    calendarItem.setEntry_date(item.getChild("entry_date").getText());                
                    calendarItem.setDeleted(Integer.valueOf(item.getChild("deleted").getText()));
                    calendarItem.setDeleted_user(Integer.valueOf(item.getChild("deleted_user").getText()));
                    calendarItem.setDeleted_date(item.getChild("deleted_date").getText());

                    calendarNewItems.add(calendarItem);
                }
            }
        }
        catch (JDOMException e) {
            Log.e("loadItemsDelivery","JDOMException: " + e.getMessage());
        }
        catch (IOException e) {
            Log.e("loadItemsDelivery","Fehler beim Einlesen der Datei: " + e.getMessage());
        }
    }
    
    /**
     * Returns the live list. loadCalendarDetails later swaps in a new object, while loadXML
     * refills this one in place.
     */
    public LinkedList<CalendarItem> getCalendarItems (){
        return calendarItems;
    }
    
    /**
     * Returns the live pending list. Positions in it are the pos values that the update and remove
     * methods take, and addNewItems empties this object and replaces it.
     */
    public LinkedList<CalendarItem> getCalendarNewItems (){
        return calendarNewItems;
    }
    
    /**
     * Appends the entry. Online, addNewItems uploads it straight away and also rewrites the
     * pending file and refetches; offline, only the pending file is rewritten.
     */
    public void addNewCalendarItem(CalendarItem calendarItem){
        calendarNewItems.add(calendarItem);
        if(mainModel.isOnline() && mainModel.isUserVerified()){
            addNewItems();
        } else {
            saveXMLNew(false);
        }
    }
    
    /**
     * pos indexes calendarNewItems. The old entry is removed there and the edited one appended, so
     * it moves to the end: [A,B,C] with pos 0 becomes [B,C,A']. An out-of-range pos throws
     * IndexOutOfBoundsException after the device entry has already been updated.
     */
    public void updateNewCalendarItem(CalendarItem calendarItem ,int pos){
        mainModel.updateAndoidCalendarEntry(calendarItem);
        calendarNewItems.remove(pos);
        calendarNewItems.add(calendarItem);
        if(mainModel.isOnline() && mainModel.isUserVerified()){
            addNewItems();
        } else {
            saveXMLNew(false);
        }
    }
    
    /**
     * Flags the entry as deleted so the device calendar entry is updated with that flag, then
     * drops it from the pending list. Because it is removed before addNewItems runs, nothing about
     * it is sent to the server.
     */
    public void removeNewCalendarItem(int pos){
        calendarNewItems.get(pos).setDeleted(1);
        mainModel.updateAndoidCalendarEntry(calendarNewItems.get(pos));
        calendarNewItems.remove(pos);
        if(mainModel.isOnline() && mainModel.isUserVerified()){
            addNewItems();
        } else {
            saveXMLNew(false);
        }
    }
}
