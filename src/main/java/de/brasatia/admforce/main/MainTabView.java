/*
 * Builds the main tabbed screen, where each tab hosts a child activity started through a
 * LocalActivityManager. The tabs, labels, icons and colours depend on MainModel.DESIGN, on the
 * user type stored on mainModel.getUser_2(), and on counters read from mainModel. onCreate adds
 * the tabs in a fixed order, opens the start tab and colours its title, and MyOnTabChangedListener
 * recolours the titles on each switch. The lifecycle overrides forward resume, pause and destroy
 * to the manager, and switchTab lets callers select a tab by index. Labels are built once in
 * onCreate, so the counts they show are those at creation time.
 */
package de.brasatia.admforce.main;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TabHost;
import android.widget.TextView;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.tab.TabBranche;
import de.brasatia.admforce.tab.TabBrancheOrders;
import de.brasatia.admforce.tab.TabBranchesVisits;
import de.brasatia.admforce.tab.TabCalendar;
import de.brasatia.admforce.tab.TabCommit;
import de.brasatia.admforce.tab.TabMapNew;
import de.brasatia.admforce.tab.TabMessanger;
import de.brasatia.admforce.tab.TabOrders;
import de.brasatia.admforce.tab.TabSignum;
import de.brasatia.admforce.tab.TabStart;
import de.brasatia.admforce.tab.TabVisit;
import de.brasatia.admforce.tab.TabVisitVB;

import java.util.Locale;

public class MainTabView extends TabActivity {
    LocalActivityManager mlam;
    MainModel mainModel;

    /**
     * Indices given to getChildAt and switchTab count tabs in the order onCreate adds them: start,
     * branche, visit, brancheorders, branchesvisits, orders, commit, calendar, signum (only for
     * "vb" users), messanger, map.
     */
    public static final int TAB_START_INDEX     = 0;
    public static final int TAB_BRANCHE_INDEX   = 1;
    public static final int TAB_VISIT_INDEX     = 2;
    public static final int TAB_MESSANGER_INDEX = 4;
    public static final int TAB_COMMIT_INDEX    = 6;
    public static final int TAB_CALENDAR_INDEX  = 7;
    public static final int TAB_VISIT_SIGNUM    = 8;

    TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainModel.DESIGN.equals("RED")) {
            setContentView(R.layout.tabviewsales);
            setTitle("Spice SALES APP");

        } else {
            setContentView(R.layout.tabview);
            setTitle("Spice APP");
        }



        String number = "";
        Resources res = getResources(); // Resource object to get Drawables
        tabHost = getTabHost();  // The activity TabHost

        // dispatchCreate passes the saved state to the manager, and setup(mlam) must follow it so
        // that tabs whose content is an Intent can start their activities.
        mlam = new LocalActivityManager(this, true);
        mlam.dispatchCreate(savedInstanceState);
        tabHost.setup(mlam);

        mainModel = (MainModel) this.getApplicationContext();

        Intent intent;  // Reusable Intent for each tab
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab

        // Initialize a TabSpec for each tab and add it to the TabHost
        String text = "";
        // When a new version is available, the start label becomes "Start Update (1)" and its
        // background is set to red below.
        if (mainModel.isNewVersionAvailable())
            text = " Update (1)";

        // ************************************************************************ start
        intent = new Intent().setClass(this, TabStart.class);
        spec = tabHost.newTabSpec("start");
        int iconId = R.drawable.ic_tab_start;
        if (MainModel.DESIGN.equals("RED")) {
            iconId = R.drawable.ic_tab_start_sky_vb;
        }

        spec.setIndicator("Start" + text,res.getDrawable(iconId));
        spec.setContent(intent);
        tabHost.addTab(spec);

        // Set the background color of the start tab
        if (mainModel.isNewVersionAvailable())
            tabHost.getTabWidget().getChildAt(TAB_START_INDEX).setBackgroundColor(Color.RED);
        else {
            // With no new version, the start tab takes the design colour: sales_blue for RED,
            // white otherwise.
            if (MainModel.DESIGN.equals("RED")) {
                tabHost.getTabWidget().getChildAt(TAB_START_INDEX).setBackgroundColor(ContextCompat.getColor(mainModel.getApplicationContext(), R.color.sales_blue));
            } else {
                tabHost.getTabWidget().getChildAt(TAB_START_INDEX).setBackgroundColor(Color.WHITE);
            }
        }

        // ************************************************************************ branche

        iconId = R.drawable.ic_tab_branche;
        if (MainModel.DESIGN.equals("RED")) {
            iconId = R.drawable.ic_tab_branche_sky_vb;
        }
        intent = new Intent().setClass(this, TabBranche.class);
        spec = tabHost.newTabSpec("branche").setIndicator	("Filiale",
                res.getDrawable(iconId)).setContent(intent);
        tabHost.addTab(spec);

        // ************************************************************************ Tabellenbesuche

        iconId = R.drawable.ic_tab_visit;
        if (MainModel.DESIGN.equals("RED")) {
            iconId = R.drawable.ic_tab_visit_sky_vb;
        }
        // The user type is lower-cased with Locale.GERMANY, so "VB" also matches. "vb" users get
        // TabVisitVB and everyone else gets TabVisit.
        if (mainModel.getUser_2().getUser_type().toLowerCase(Locale.GERMANY).equals("vb")) {
            intent = new Intent().setClass(this, TabVisitVB.class);
        } else
        {
            intent = new Intent().setClass(this, TabVisit.class);
        }

        spec = tabHost.newTabSpec("visit").setIndicator	("Besuch",
                res.getDrawable(iconId)).setContent(intent);
        tabHost.addTab(spec);

        // ************************************************************************ brancheorders
        iconId = R.drawable.ic_tab_cart;
        if (MainModel.DESIGN.equals("RED")) {
            iconId = R.drawable.ic_tab_cart_sky_vb;
        }
        intent = new Intent().setClass(this, TabBrancheOrders.class);
        spec = tabHost.newTabSpec("brancheorders").setIndicator	("Bestellung",
                res.getDrawable(iconId)).setContent(intent);
        tabHost.addTab(spec);

        // ************************************************************************ BranchesVisits
        iconId = R.drawable.ic_tab_calendar;
        if (MainModel.DESIGN.equals("RED")) {
            iconId = R.drawable.ic_tab_calendar_sky_vb;
        }
        intent = new Intent().setClass(this, TabBranchesVisits.class);
        spec = tabHost.newTabSpec("branchesvisits").setIndicator	("Besuchsübersicht",
                res.getDrawable(iconId)).setContent(intent);
        tabHost.addTab(spec);

        // ************************************************************************ orders
        iconId = R.drawable.ic_tab_cart;
        if (MainModel.DESIGN.equals("RED")) {
            iconId = R.drawable.ic_tab_cart_sky_vb;
        }
        intent = new Intent().setClass(this, TabOrders.class);
        spec = tabHost.newTabSpec("orders").setIndicator	("Bestellstatus",
                res.getDrawable(iconId)).setContent(intent);
        tabHost.addTab(spec);

        // ************************************************************************ commit



        if (mainModel.getOpenVisitprotocollList().size() > 0)
        {
            // For example, 3 open visit protocols give the label "Übertragen (3)". With none,
            // number stays "" and the label has no suffix.
            number = " (" + mainModel.getOpenVisitprotocollList().size() + ")";
        }
        iconId = R.drawable.ic_tab_commit;
        if (MainModel.DESIGN.equals("RED")) {
            iconId = R.drawable.ic_tab_commit_sky_vb;
        }

        intent = new Intent().setClass(this, TabCommit.class);
        spec = tabHost.newTabSpec("commit").setIndicator	("Übertragen" + number,
                res.getDrawable(iconId)).setContent(intent);
        tabHost.addTab(spec);

        // ************************************************************************ calendar
        iconId = R.drawable.ic_tab_calendar;
        if (MainModel.DESIGN.equals("RED")) {
            iconId = R.drawable.ic_tab_calendar_sky_vb;
        }
        intent = new Intent().setClass(this, TabCalendar.class);
        spec = tabHost.newTabSpec("calendar").setIndicator	("Termine",
                res.getDrawable(iconId)).setContent(intent);
        tabHost.addTab(spec);

        // ************************************************************************ signum

        if (mainModel.getUser_2().getUser_type().toLowerCase(Locale.GERMANY).equals("vb")) {

            // Added only for "vb" users, so for other users every tab after this point sits one
            // index lower.
            intent = new Intent().setClass(this, TabSignum.class);
            spec = tabHost.newTabSpec("signum").setIndicator	("Unterschrift",
                    res.getDrawable(R.drawable.ic_tab_signum_sky_vb)).setContent(intent);
            tabHost.addTab(spec);
        }

        // ************************************************************************ messanger
        number = "";
        // number was reset just above so the commit count does not carry over. For example, 2 new
        // messages give "Nachrichten (2)".
        if (mainModel.getMessanger().getNewMessagesCount() > 0)
        {
            // TabMessanger resets the label to "Nachrichten" once the messages are read.
            number = " (" + mainModel.getMessanger().getNewMessagesCount() + ")";
        }
        intent = new Intent().setClass(this, TabMessanger.class);
        spec = tabHost.newTabSpec("messanger").setIndicator	("Nachrichten" + number,
                res.getDrawable(R.drawable.ic_tab_commit)).setContent(intent);
        tabHost.addTab(spec);

        // ************************************************************************ map
        intent = new Intent().setClass(this, TabMapNew.class);
        spec = tabHost.newTabSpec("map").setIndicator	("Karte",
                res.getDrawable(R.drawable.ic_tab_branche)).setContent(intent);
        tabHost.addTab(spec);
        // The listener is installed before the start tab is selected. The start title is coloured
        // directly below, matching what the listener applies after each switch.
        tabHost.setOnTabChangedListener(new MyOnTabChangedListener());
        tabHost.setCurrentTab(TAB_START_INDEX);
        TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#f17b09"));
        // With the strip under the tabs disabled, only the background colours set here mark the
        // tabs.
        tabHost.getTabWidget().setStripEnabled(false);

        // Gives every tab after the start tab, whose background is set above, the same background.
        for(int i=1;i<tabHost.getTabWidget().getChildCount();i++)
        {
            if (MainModel.DESIGN.equals("RED")) {
                tabHost.getTabWidget().getChildAt(i).setBackgroundColor(ContextCompat.getColor(mainModel.getApplicationContext(), R.color.sales_blue));
            }
            else
            {
                tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF")); // unselected
            }

        }


    }
    class MyOnTabChangedListener implements TabHost.OnTabChangeListener{
        public void onTabChanged(String tabid) {

            // Every title is reset to black and then the current one is coloured orange, so only
            // the selected tab stands out.
            for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
            {
                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
                tv.setTextColor(Color.BLACK);
            }
            TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#f17b09"));

        }
    }





    // Forward the lifecycle calls to the child activities

    public void onResume() {
        super.onResume();
        // The child activities of the tabs get their lifecycle calls only through mlam, so resume,
        // pause and destroy must be forwarded here.
        mlam.dispatchResume();
    }

    public void onPause() {
        super.onPause();
        // isFinishing() tells the child activities whether this pause is part of the parent
        // finishing.
        mlam.dispatchPause(isFinishing());
    }

    public void onDestroy() {
        super.onDestroy();
        mlam.dispatchDestroy(isFinishing());
    }


    /**
     * tab follows the order in which onCreate added the tabs, as listed at the index constants.
     */
    public void switchTab(int tab)
    {
        tabHost.setCurrentTab(tab);
    }

}
