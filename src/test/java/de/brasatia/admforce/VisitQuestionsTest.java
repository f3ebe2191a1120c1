/*
 * Tests the question blocks of the visit form and their photo buttons, using form helpers imported
 * from VisitTest and VisitVbTest.answerVb. Each test fills a form, taps save and compares the
 * validation toast, whose lines end in CRLF, or reads the single sent visit row through save. The
 * display, countries and brand image blocks each check that missing answers are reported together
 * and that given answers reach the server row as 1/0 values or text.
 */
package de.brasatia.admforce;

import static de.brasatia.admforce.VisitTest.SENT;
import static de.brasatia.admforce.VisitTest.answerMerchandiser;
import static de.brasatia.admforce.VisitTest.click;
import static de.brasatia.admforce.VisitTest.icon;
import static de.brasatia.admforce.VisitTest.photo;
import static de.brasatia.admforce.VisitTest.protocol;
import static de.brasatia.admforce.VisitTest.visitForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.MainTabView;

import java.io.File;
import java.util.Map;

import org.junit.Test;

/**
 * The question blocks inside the visit forms and the photos taken for the questions.
 */
public class VisitQuestionsTest extends AppTest {

	/**
	 * Fails unless the save is sent, then returns the single visit row on the server.
	 */
	private Map<String, Object> save(Activity form) {
		tap(form, R.id.button_save_visit);
		assertEquals(SENT, toast());
		return VisitTest.onlyVisit(this);
	}

	@Test
	public void eachPhotoButtonTakesItsPhotoIntoThePhotoFolder() throws Exception {
		MainTabView tabs = openTabs("merch", "merch123");
		Activity form = visitForm(tabs, "1002");
		// With false the protocol field stays empty and the button keeps ic_photo.
		photo(form, R.id.button_photo_outside, false);
		assertEquals("", protocol().getPhoto_outside());
		assertEquals(R.drawable.ic_photo, icon(form, R.id.button_photo_outside));

		// Each button is paired with the name part that appears in its file name.
		Object[][] buttons = { { R.id.button_photo_outside, "photo_outside" },
				{ R.id.button_hot_spot_poster_photo_before, "hot_spot_poster_photo_before" },
				{ R.id.button_hot_spot_poster_photo_after, "hot_spot_poster_photo_after" },
				{ R.id.button_poster1_inside_photo, "poster1_inside_photo" },
				{ R.id.button_poster2_inside_photo, "poster2_inside_photo" },
				{ R.id.button_poster3_inside_photo, "poster3_inside_photo" },
				{ R.id.button_poster1_outside_photo, "poster1_outside_photo" },
				{ R.id.button_poster2_outside_photo, "poster2_outside_photo" },
				{ R.id.button_poster3_outside_photo, "poster3_outside_photo" },
				{ R.id.button_special_promo_made_photo, "special_promo_made_photo" },
				{ R.id.button_ortel_display_photo, "ortel_display" } };
		for (Object[] button : buttons) {
			int id = (Integer) button[0];
			String name = (String) button[1];
			photo(form, id, true);
			// The getter is "get" plus the capitalised name, e.g. photo_outside gives
			// getPhoto_outside; the display button is the one case whose getter name differs from
			// its file name part.
			String field = name.equals("ortel_display") ? "Ortel_display_photo" : name.substring(0, 1).toUpperCase() + name.substring(1);
			String file = (String) protocol().getClass().getMethod("get" + field).invoke(protocol());
			// File names follow IMG_<branch>_<name>_<8 digits>-<6 digits>.jpg, here for branch
			// 1002.
			assertTrue(file, file.matches("IMG_1002_" + name + "_\\d{8}-\\d{6}\\.jpg"));
			assertTrue(new File(MainModel.PATH + "photo/" + file).length() > 0);
			assertEquals(name, R.drawable.ic_photo_done, icon(form, id));
		}
	}

	@Test
	public void displayBlockAsksItsFollowUpsAndReachesTheProtocol() throws Exception {
		Activity form = visitForm(openTabs("merch", "merch123"), "1002");
		answerMerchandiser(form);
		photo(form, R.id.button_photo_outside, true);
		// Answering yes to the display asks for its photo, whether it is on and whether it has
		// WLAN.
		click(form, R.id.radio_ortel_display_yes);
		tap(form, R.id.button_save_visit);
		assertEquals("Bitte ein Foto des Ortel-Displays aufnehmen\r\n"
				+ "Bitte angeben, ob das Display eingeschaltet ist\r\n"
				+ "Bitte angeben, ob das Display mit WLAN verbunden ist\r\n", toast());

		// On=yes and WLAN=no swap in two follow-ups: whether the video runs and why there is no
		// WLAN.
		click(form, R.id.radio_ortel_display_on_yes, R.id.radio_ortel_display_wlan_no);
		tap(form, R.id.button_save_visit);
		assertEquals("Bitte ein Foto des Ortel-Displays aufnehmen\r\n"
				+ "Bitte angeben, ob auf dem Display das Video läuft\r\n"
				+ "Bitte einen Grund angeben, warum das Display nicht mit WLAN verbunden ist\r\n", toast());

		click(form, R.id.radio_ortel_display_video_running_no);
		type(form, R.id.editText_ortel_display_wlan_reason, "Kein Router");
		photo(form, R.id.button_ortel_display_photo, true);
		String display = protocol().getOrtel_display_photo();
		Map<String, Object> visit = save(form);
		// Joined values read display/on/video/wlan/reason/photo, and the photo must be uploaded
		// too.
		assertEquals("1/1/0/0/Kein Router/" + display, visit.get("ortel_display") + "/" + visit.get("ortel_display_on") + "/"
				+ visit.get("ortel_display_video_running") + "/" + visit.get("ortel_display_wlan") + "/"
				+ visit.get("ortel_display_wlan_reason") + "/" + visit.get("ortel_display_photo"));
		assertTrue(server.uploads().containsKey(display));
	}

	@Test
	public void aWlanReasonClearedByAnotherAnswerIsClearedOnScreenToo() throws Exception {
		Activity form = visitForm(openTabs("merch", "merch123"), "1002");
		click(form, R.id.radio_ortel_display_yes, R.id.radio_ortel_display_wlan_no);
		type(form, R.id.editText_ortel_display_wlan_reason, "Kein Router");

		// Switching WLAN to yes and back to no must leave the field showing exactly what the
		// protocol holds for the reason.
		click(form, R.id.radio_ortel_display_wlan_yes, R.id.radio_ortel_display_wlan_no);
		assertEquals(protocol().getOrtel_display_wlan_reason(), text(form, R.id.editText_ortel_display_wlan_reason));
	}

	@Test
	public void countriesBlockTakesOneOrTwoCountriesOrAnOther() throws Exception {
		Activity form = visitForm(openTabs("merch", "merch123"), "1002");
		answerMerchandiser(form);
		photo(form, R.id.button_photo_outside, true);
		// Polen, which ends up in the row without being clicked here, is already checked, so two
		// more make three.
		click(form, R.id.checkBox_china, R.id.checkBox_romania);
		tap(form, R.id.button_save_visit);
		assertEquals("Bitte höchstens zwei Länder auswählen\r\n", toast());

		click(form, R.id.checkBox_romania, R.id.checkBox_other_countries);
		tap(form, R.id.button_save_visit);
		assertEquals("Bitte das andere Land eintragen\r\n", toast());

		// Clicks toggle: China and Romania are unchecked again and only Polen remains, stored as
		// "Polen;".
		click(form, R.id.checkBox_china);
		// The other country text is stored trimmed.
		type(form, R.id.editText_other_countries_text, " Vietnam ");
		Map<String, Object> visit = save(form);
		assertEquals("Polen;", visit.get("standard_countries"));
		assertEquals("Vietnam", visit.get("other_countries"));
		assertEquals("1/0", visit.get("using_mask") + "/" + visit.get("having_sidewalk_displays"));
	}

	@Test
	public void brancheImageBlockShowsOnlyForABranchWithAnImage() throws Exception {
		MainTabView tabs = openTabs("vertrieb", "vb123");
		Activity form = visitForm(tabs, "1001");
		// Branch 1001 has an image: the block uses WRAP_CONTENT and the web view loads its page.
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, form.findViewById(R.id.ortel_image_brand_layout).getLayoutParams().height);
		String page = shadowOf((WebView) form.findViewById(R.id.ortel_image_brand_web)).getLastLoadedUrl();
		assertTrue(page, page.endsWith("branch_images/F-1001"));
		VisitVbTest.answerVb(form);
		// Answering the RL question leaves only the three brand image errors.
		click(form, R.id.radio_visit_with_rl_no);
		tap(form, R.id.button_save_visit);
		assertEquals("Bitte angeben, ob das Markenbild vorhanden ist\r\n"
				+ "Bitte angeben, ob das Markenbild verändert wurde\r\n"
				+ "Bitte angeben, ob das Markenbild erneuert werden muss\r\n", toast());

		click(form, R.id.radio_image_brand_exists_yes, R.id.radio_image_brand_changed_no, R.id.radio_image_brand_remake_yes);
		type(form, R.id.editText_image_brand_comment, "Schild verblasst");
		Map<String, Object> visit = save(form);
		assertEquals("1/0/1/Schild verblasst", visit.get("image_brand_exists") + "/" + visit.get("image_brand_changed") + "/"
				+ visit.get("image_brand_remake") + "/" + visit.get("image_brand_comment"));

		form = visitForm(tabs, "1002");
		// Branch 1002 has no image, so the block collapses to height 0.
		assertEquals(0, form.findViewById(R.id.ortel_image_brand_layout).getLayoutParams().height);
	}
}
