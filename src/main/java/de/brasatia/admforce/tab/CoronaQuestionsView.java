/*
 * Binds two yes/no questions, mask use and sidewalk displays, to integer fields on the shared
 * visit protocol, where 1 is yes, 0 is no and -1 counts as unanswered. It works as a helper on a
 * parent view passed in by the tab activity. loadData copies the model into the radio groups, and
 * onRadioButtonClicked writes each click straight back to the model. verify then reports the
 * questions still at -1, which is why save has nothing to do.
 */
package de.brasatia.admforce.tab;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.SahdiaTabActivity;

public class CoronaQuestionsView extends Activity {

    LinearLayout image_questions;

    View ortel_corona_layout;
    WebView ortel_image_brand_web;


    SahdiaTabActivity mainTabAcitivity = null;
    String viewType = "";

    boolean hasImage = false;

    View view;
    MainModel mainModel;


    /**
     * All view lookups use the given parent view rather than a layout of this activity.
     */
    public CoronaQuestionsView(View parentView, MainModel m_mainModel, SahdiaTabActivity mainTab) {
        view = parentView;
        mainModel = m_mainModel;
        mainTabAcitivity = mainTab;


        ortel_corona_layout = parentView.findViewById(R.id.ortel_corona_layout);
    }


    public void loadData() {
        RadioGroup rgroup;
        rgroup = (RadioGroup) view.findViewById(R.id.radio_ortel_mask);
        // 1 selects yes and 0 selects no. Any other stored value, such as -1, falls to the last
        // branch and leaves neither button chosen.
        if (mainModel.getVisitprotocoll().getUsing_mask() == 1) {
            rgroup.check(R.id.radio_ortel_mask_yes);
        } else if (mainModel.getVisitprotocoll().getUsing_mask() == 0) {
            rgroup.check(R.id.radio_ortel_mask_no);
        } else {
            rgroup.check(0);
        }
        rgroup = (RadioGroup) view.findViewById(R.id.radio_ortel_having_sidewalk_displays);
        if (mainModel.getVisitprotocoll().getHaving_sidewalk_displays() == 1) {
            rgroup.check(R.id.radio_ortel_having_sidewalk_displays_yes);
        } else if (mainModel.getVisitprotocoll().getHaving_sidewalk_displays() == 0) {
            rgroup.check(R.id.radio_ortel_having_sidewalk_displays_no);
        } else {
            rgroup.check(0);
        }
    }



    /**
     * Returns one localized message per unanswered question, each ending in "\r\n". An empty
     * string means both have an answer. Only -1 counts as missing.
     */
    public String verify() {
        String error = "";

        Resources res = view.getResources();
        if (mainModel.getVisitprotocoll().getUsing_mask() == -1) {
            error += res.getString(R.string.error_ortel_using_mask) + "\r\n";
        }
        if (mainModel.getVisitprotocoll().getHaving_sidewalk_displays() == -1) {
            error += res.getString(R.string.error_having_sidewalk_displays) + "\r\n";
        }
        return error;
    }


    public void save() {

    }


    /**
     * Expected as the click handler of the four radio buttons. Clicks on other views change
     * nothing.
     */
    public void onRadioButtonClicked(View v){

        if(v.getId() == R.id.radio_ortel_mask_yes) {
            mainModel.getVisitprotocoll().setUsing_mask(1);
        } else if(v.getId() == R.id.radio_ortel_mask_no) {
            mainModel.getVisitprotocoll().setUsing_mask(0);
        } else if (v.getId() == R.id.radio_ortel_having_sidewalk_displays_yes) {
            mainModel.getVisitprotocoll().setHaving_sidewalk_displays(1);
        } else if (v.getId() == R.id.radio_ortel_having_sidewalk_displays_no) {
            mainModel.getVisitprotocoll().setHaving_sidewalk_displays(0);
        }


    }

}
