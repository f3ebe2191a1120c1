/*
 * Tests the visit form of a merchandiser login, end to end, through the tabbed main screen.
 * visitForm fixes a branch on tab 1 and returns tab 2. The answer helpers fill in the form, and
 * photo goes through the camera screen and the phone's camera app. Each test then taps save and
 * checks the toast, the tab in front, and what the server's visits rows and uploads hold. The
 * helpers are static and package-visible so that VisitVbTest reuses them, and protocol() reads the
 * form state that the application keeps between screens.
 */
package de.brasatia.admforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageButton;
import android.widget.TimePicker;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.data.Visitprotocoll;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.tab.CamaraView;
import de.brasatia.admforce.tab.TabCalendar;
import de.brasatia.admforce.tab.TabVisit;
import de.brasatia.host.Camera;
import de.brasatia.host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The visit protocol of a merchandiser (TabVisit): the form, its photos and sending or keeping it.
 */
public class VisitTest extends AppTest {
	/**
	 * Toast texts compared exactly: SENT follows a transmission to the server, KEPT a visit saved
	 * on the phone but not transmitted.
	 */
	static final String SENT = "Daten wurden erfolgreich übertragen!";
	static final String KEPT = "Daten wurden gespeichert, aber nicht übertragen. Bitte beim nächsten mal, wenn Sie online sind, übertragen.";

	/** Fixes the branch on tab 1 and returns the visit form of tab 2. */
	static Activity visitForm(MainTabView tabs, String branch) {
		// The branch search on tab 1 has to run before tab 2 is opened, so that the form belongs
		// to that branch; branch number 1002 ends up as branche_id 12 on the server.
		Activity branche = switchTab(tabs, 1);
		type(branche, R.id.edit_branche_number, branch);
		tap(branche, R.id.button_search_branche);
		return switchTab(tabs, 2);
	}

	/**
	 * Clicks the views in the order given; an id missing from the screen makes findViewById return
	 * null, and the click then throws a NullPointerException.
	 */
	static void click(Activity screen, int... ids) {
		for (int id : ids) {
			screen.findViewById(id).performClick();
		}
	}

	/** Taps a photo button and takes the picture in the camera app (or backs out). */
	static void photo(Activity screen, int button, boolean take) throws Exception {
		// tap returns the screen in front, which must be the camera screen; Camera.answer writes
		// the picture and delivers the result, and Phone.follow then runs the posted work, closes
		// the finishing camera screen and brings the form back.
		Activity camera = tap(screen, button);
		assertTrue(camera instanceof CamaraView);
		Camera.answer(camera, take);
		Phone.follow();
	}

	static Visitprotocoll protocol() {
		// The application object is the MainModel, and its Visitprotocoll holds the form's current
		// answers and photo file names.
		return ((MainModel) RuntimeEnvironment.getApplication()).getVisitprotocoll();
	}

	static int icon(Activity screen, int button) {
		// The resource id the button's drawable was created from, read through Robolectric's
		// shadow.
		return shadowOf(((ImageButton) screen.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	static Map<String, Object> onlyVisit(AppTest test) {
		// Exactly one row must exist, so a visit sent twice fails here rather than passing on the
		// first row.
		assertEquals(1, test.server.rows("visits").size());
		return test.server.rows("visits").get(0);
	}

	/** Answers the question blocks shared by both forms: no display, mask yes, no displays, Poland. */
	static void answerBlocks(Activity form) {
		// Ticking the Poland checkbox satisfies the rule that at least one country is chosen.
		click(form, R.id.radio_ortel_display_no, R.id.radio_ortel_mask_yes,
				R.id.radio_ortel_having_sidewalk_displays_no, R.id.checkBox_poland);
	}

	/** Answers every question of the merchandiser form except the photo outside. */
	static void answerMerchandiser(Activity form) {
		click(form, R.id.radio_shop_open_yes, R.id.radio_branding_day_no, R.id.radio_poster1_inside_no,
				R.id.radio_poster2_inside_no, R.id.radio_poster3_inside_no, R.id.radio_poster1_outside_no,
				R.id.radio_poster2_outside_no, R.id.radio_poster3_outside_no, R.id.radio_changed_flyer_yes,
				R.id.radio_sticker_attached_no, R.id.radio_wobber_attached_no, R.id.radio_promo_information_no,
				R.id.radio_question_to_ad_yes, R.id.radio_reclamation_partner_no, R.id.radio_special_promo_made_no);
		// Leading and trailing spaces and the double quotes are there on purpose: the server row
		// must read Neue Preisliste? without them.
		type(form, R.id.editText_question_to_ad_comment, " Neue \"Preisliste\"? ");
		answerBlocks(form);
	}

	@Test
	public void merchandiserVisitIsVerifiedThenSentWithItsPhoto() throws Exception {
		MainTabView tabs = openTabs("merch", "merch123");
		Activity form = visitForm(tabs, "1002");
		assertTrue(form instanceof TabVisit);

		// Saving an empty form sends nothing and lists every missing answer in one toast, each
		// message ending in \r\n.
		tap(form, R.id.button_save_visit);
		String errors = toast();
		assertTrue(errors, errors.startsWith("Bitte ein Foto der Filiale von außen aufnehmen\r\n"
				+ "Bitte angeben, ob die Filiale geöffnet ist\r\n"));
		assertTrue(errors, errors.endsWith("Bitte mindestens ein Land auswählen\r\n"));
		// split drops the trailing empty string after the last \r\n, so 20 pieces means exactly 20
		// messages.
		assertEquals(20, errors.split("\r\n").length);

		answerMerchandiser(form);
		((TimePicker) form.findViewById(R.id.timePicker_visit_start)).setHour(9);
		((TimePicker) form.findViewById(R.id.timePicker_visit_start)).setMinute(5);
		tap(form, R.id.button_save_visit);
		// With everything else answered, only the outside photo is still missing, and a refused
		// save must not reach the server.
		assertEquals("Bitte ein Foto der Filiale von außen aufnehmen\r\n", toast());
		assertTrue(server.rows("visits").isEmpty());

		photo(form, R.id.button_photo_outside, true);
		// The file name is read before saving because a successful send clears photo_outside, as
		// the last assertion shows.
		String picture = protocol().getPhoto_outside();
		tap(form, R.id.button_save_visit);

		assertEquals(SENT, toast());
		assertTrue(currentTab(tabs) instanceof TabCalendar);
		Map<String, Object> visit = onlyVisit(this);
		assertEquals("merchandiser", visit.get("type"));
		assertEquals("12", String.valueOf(visit.get("branche_id")));
		assertTrue(String.valueOf(visit.get("visit_start")).endsWith(" 09:05:00"));
		assertEquals("Neue Preisliste?", visit.get("question_to_ad_comment"));
		assertEquals(picture, visit.get("photo_outside"));
		assertTrue(server.uploads().containsKey(picture));
		// After the upload the local copy in the photo folder is deleted, and exactly one file was
		// uploaded.
		assertFalse(new File(MainModel.PATH + "photo/" + picture).exists());
		assertTrue(server.uploads().size() == 1 && protocol().getPhoto_outside().isEmpty());
	}

	@Test
	public void aCameraScreenRecreatedWhileTheCameraAppIsInFrontKeepsItsPhoto() throws Exception {
		Activity form = visitForm(openTabs("merch", "merch123"), "1002");
		// The camera screen starts the capture intent; taking it off the application's started
		// list gives the EXTRA_OUTPUT URI the camera app would write to.
		Activity camera = tap(form, R.id.button_photo_outside);
		ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
		Uri output = phone.getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// Building the camera screen again with a saved-state Bundle stands for its recreation; it
		// must not start a second capture.
		Activity recreated = Robolectric.buildActivity(CamaraView.class, camera.getIntent()).setup(new Bundle()).get();
		assertNull(phone.peekNextStartedActivity());
		// The result is delivered straight to the recreated screen with request code 100, and the
		// file name must still be the last path segment of the first URI.
		shadowOf(recreated).callOnActivityResult(100, Activity.RESULT_OK, null);
		assertEquals(output.getLastPathSegment(), protocol().getPhoto_outside());
	}

	@Test
	public void aBrandingDayAsksForAReasonOrTheHotSpotPosterPhotos() throws Exception {
		Activity form = visitForm(openTabs("merch", "merch123"), "1002");
		answerMerchandiser(form);
		photo(form, R.id.button_photo_outside, true);
		// Branding day yes with no hot-spot answer asks for a reason; answering yes then asks for
		// the before and after photos instead.
		click(form, R.id.radio_branding_day_yes);
		tap(form, R.id.button_save_visit);
		assertEquals("Bitte einen Grund angeben, warum kein Hot-Spot-Poster angebracht wurde\r\n", toast());

		click(form, R.id.radio_hot_spot_poster_yes);
		tap(form, R.id.button_save_visit);
		assertEquals("Bitte ein Foto vor dem Anbringen des Hot-Spot-Posters aufnehmen\r\n"
				+ "Bitte ein Foto nach dem Anbringen des Hot-Spot-Posters aufnehmen\r\n", toast());

		photo(form, R.id.button_hot_spot_poster_photo_before, true);
		photo(form, R.id.button_hot_spot_poster_photo_after, true);
		tap(form, R.id.button_save_visit);
		assertEquals(SENT, toast());
		Map<String, Object> visit = onlyVisit(this);
		// Both yes answers are stored as 1, so the joined value is 1/1.
		assertEquals("1/1", visit.get("branding_day") + "/" + visit.get("hot_spot_poster"));
		assertTrue(server.uploads().containsKey(visit.get("hot_spot_poster_photo_before"))
				&& server.uploads().containsKey(visit.get("hot_spot_poster_photo_after")));
	}

	@Test
	public void offlineTheVisitIsKeptInVisitsXmlForTransmission() throws Exception {
		MainTabView tabs = openTabs("merch", "merch123");
		Activity form = visitForm(tabs, "1002");
		answerMerchandiser(form);
		photo(form, R.id.button_photo_outside, true);
		// Going offline only after the photo is taken makes the save itself fail to transmit.
		Phone.setOnline(false);

		tap(form, R.id.button_save_visit);

		assertEquals(KEPT, toast());
		assertTrue(server.rows("visits").isEmpty());
		assertTrue(currentTab(tabs) instanceof TabCalendar);
		String kept = new String(Files.readAllBytes(new File(MainModel.PATH + "visits.xml").toPath()), "UTF-8");
		// The kept visit is written to visits.xml with its branch number and a photo name that
		// starts with IMG_ and the branch number.
		assertTrue(kept, kept.contains("<branche_number>1002</branche_number>")
				&& kept.contains("<photo_outside>IMG_1002_photo_outside_"));
		// Tab 6's title counts the visits waiting for transmission, here one.
		assertEquals("Übertragen (1)", text(tabs.getTabWidget().getChildAt(6), android.R.id.title));
	}

	/**
	 * The child found by id must be a TextView, or the cast throws.
	 */
	static String text(android.view.View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aBranchFixedOfflineThatTheServerDoesNotKnowIsKeptWithAHint() throws Exception {
		MainTabView tabs = openTabs("merch", "merch123");
		// The branch is fixed while offline, so branch 9999, which the server does not know, is
		// not checked at search time.
		Phone.setOnline(false);
		Activity form = visitForm(tabs, "9999");
		answerMerchandiser(form);
		photo(form, R.id.button_photo_outside, true);
		Phone.setOnline(true);

		// Even back online the save keeps the visit on the phone, shows KEPT plus a second toast
		// asking to correct the branch data, and leaves one open visit protocol.
		tap(form, R.id.button_save_visit);

		assertTrue(server.rows("visits").isEmpty());
		assertTrue(currentTab(tabs) instanceof TabCalendar);
		assertEquals(KEPT, toast());
		assertTrue(ShadowToast.showedToast("Bitte korrigieren Sie die Filialdaten beim Übertragen !!"));
		assertEquals(1, ((MainModel) RuntimeEnvironment.getApplication()).getOpenVisitprotocollList().size());
	}
}
