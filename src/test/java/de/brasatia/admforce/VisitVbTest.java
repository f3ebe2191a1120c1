/*
 * Tests the visit form of a vertrieb login, whose tab 2 is TabVisitVB, with the helpers of
 * VisitTest. Answering visit-with-RL no lets save send the visit at once. Answering yes routes
 * save to TabSignum instead. There a stroke on the DrawView pad writes the superior's signature as
 * a PNG to the photo folder and records its name in the protocol, and saving the signature sends
 * the visit.
 */
package de.brasatia.admforce;

import static de.brasatia.admforce.VisitTest.SENT;
import static de.brasatia.admforce.VisitTest.click;
import static de.brasatia.admforce.VisitTest.photo;
import static de.brasatia.admforce.VisitTest.protocol;
import static de.brasatia.admforce.VisitTest.visitForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.tab.DrawView;
import de.brasatia.admforce.tab.TabCalendar;
import de.brasatia.admforce.tab.TabSignum;
import de.brasatia.admforce.tab.TabVisitVB;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The visit protocol of a "vb" user (TabVisitVB) and the superior's signature (TabSignum).
 */
public class VisitVbTest extends AppTest {

	/** Answers every question of the vb form but visit-with-RL, and takes the photo outside. */
	static void answerVb(Activity form) throws Exception {
		// The RL question is left out so that each test picks its own answer; the outside photo is
		// taken last.
		click(form, R.id.radio_shop_open_yes, R.id.radio_contract_zv_ekv_yes, R.id.radio_commission_discussed_no,
				R.id.radio_reclamation_partner_no, R.id.radio_special_promo_made_no);
		type(form, R.id.editText_reason_comment, "Routinebesuch");
		type(form, R.id.editText_additional_advertising_needed, "Poster");
		VisitTest.answerBlocks(form);
		photo(form, R.id.button_photo_outside, true);
	}

	/**
	 * One stroke from (10,10) to (200,80): down, move and up share the same event time, and this
	 * is enough for the pad to count as edited.
	 */
	static void stroke(DrawView pad) {
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 80, 0));
	}

	@Test
	public void vbVisitIsVerifiedThenSentWithoutRl() throws Exception {
		MainTabView tabs = openTabs("vertrieb", "vb123");
		Activity form = visitForm(tabs, "1002");
		assertTrue(form instanceof TabVisitVB);

		tap(form, R.id.button_save_visit);
		String errors = toast();
		assertTrue(errors, errors.contains("Bitte die Frage zum Vertrag ZV/EKV beantworten\r\n"));
		assertTrue(errors, errors.contains("Bitte angeben, ob der Besuch mit RL stattfand\r\n"));
		// The empty vb form yields 13 messages, among them the contract question and the RL
		// question.
		assertEquals(13, errors.split("\r\n").length);

		answerVb(form);
		click(form, R.id.radio_visit_with_rl_no);
		tap(form, R.id.button_save_visit);

		assertEquals(SENT, toast());
		assertTrue(currentTab(tabs) instanceof TabCalendar);
		Map<String, Object> visit = VisitTest.onlyVisit(this);
		assertEquals("vb", visit.get("type"));
		// visit_with_rl no is stored as 0, and the reason comment arrives in the column
		// reason_visit.
		assertEquals("0", String.valueOf(visit.get("visit_with_rl")));
		assertEquals("Routinebesuch", visit.get("reason_visit"));
		assertEquals("Poster", visit.get("additional_advertising_needed"));
	}

	@Test
	public void vbVisitWithRlIsSignedBySuperiorThenSent() throws Exception {
		MainTabView tabs = openTabs("vertrieb", "vb123");
		Activity form = visitForm(tabs, "1002");
		answerVb(form);
		click(form, R.id.radio_visit_with_rl_yes);
		// With RL yes, save opens the signature tab and sends nothing yet; saving the signature
		// unsigned is refused with a toast.
		tap(form, R.id.button_save_visit);

		Activity signum = currentTab(tabs);
		assertTrue(signum instanceof TabSignum);
		assertTrue(server.rows("visits").isEmpty());
		tap(signum, R.id.button_save_signum);
		assertEquals("Bitte unterschreiben lassen.", toast());

		ViewGroup layout = signum.findViewById(R.id.tabSignumLayoutVb);
		// The pad is the last child of the signature layout.
		DrawView pad = (DrawView) layout.getChildAt(layout.getChildCount() - 1);
		stroke(pad);
		// The PNG is named after the current SQL date and branch id 12, which belongs to branch
		// 1002.
		String signature = "visit_" + ((MainModel) signum.getApplication()).getCurrentSqlDate() + "_12.png";
		// A stroke already records the name and writes the file, before the signature is saved.
		assertEquals(signature, protocol().getVisit_rl_signature());
		assertTrue(new File(MainModel.PATH + "photo/" + signature).exists());
		// Clearing resets the pad's edited state, and a save is refused again even though the PNG
		// is still on disk.
		tap(signum, R.id.button_clear_signum);
		assertFalse(pad.isEdited());
		tap(signum, R.id.button_save_signum);
		assertEquals("Bitte unterschreiben lassen.", toast());

		stroke(pad);
		tap(signum, R.id.button_save_signum);

		assertEquals(SENT, toast());
		assertTrue(currentTab(tabs) instanceof TabCalendar);
		Map<String, Object> visit = VisitTest.onlyVisit(this);
		assertEquals("1", String.valueOf(visit.get("visit_with_rl")));
		assertEquals(signature, visit.get("visit_rl_signature"));
		assertTrue(server.uploads().containsKey(signature));
		// Two uploads: the outside photo and the signature.
		assertEquals(2, server.uploads().size());
	}

	@Test
	public void aSignatureThatCannotBeWrittenIsNotRecorded() throws Exception {
		MainTabView tabs = openTabs("vertrieb", "vb123");
		visitForm(tabs, "1002");
		File folder = new File(MainModel.PATH + "photo");
		folder.delete();
		folder.createNewFile(); // a file in the photo folder's place: nothing can be written there
		// Tab 8 is the signature tab, opened directly without saving the form first.
		ViewGroup layout = switchTab(tabs, 8).findViewById(R.id.tabSignumLayoutVb);

		stroke((DrawView) layout.getChildAt(layout.getChildCount() - 1));

		// When the PNG cannot be written, the protocol's signature name stays empty.
		assertEquals("", protocol().getVisit_rl_signature());
	}

	@Test
	public void anRlAnswerLoadedIntoANewFormStillAsksForTheSignature() throws Exception {
		Activity form = visitForm(openTabs("vertrieb", "vb123"), "1002");
		answerVb(form);
		click(form, R.id.radio_visit_with_rl_yes);
		// A new main screen builds a new form on tab 2, which must take the RL answer from the
		// protocol and still route save to the signature tab.
		MainTabView tabs = Robolectric.buildActivity(MainTabView.class).setup().get(); // as after a rotation

		tap(switchTab(tabs, 2), R.id.button_save_visit);

		assertTrue(currentTab(tabs) instanceof TabSignum);
		assertTrue(server.rows("visits").isEmpty());
	}
}
