/*
 * Robolectric tests for the bonus screen, the contact form it opens and the thank-you screen. Form
 * tests start a local HTTP server on port 8765, rewrite the form's URL host to it, fill the
 * fields, click submit and poll the main looper until the form starts its next activity. Toasts,
 * started intents and finishing states are the checked outputs.
 */
package com.renlevel.jobqa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BonusFormTest {
	/**
	 * Started lazily by form and reused within a test; stop clears it after each test so the port
	 * is free.
	 */
	private HttpServer server;

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	/**
	 * Runs tasks queued on the main looper, such as handler messages posted from a background
	 * thread.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clearing first makes the returned intent come from this click only; null when nothing was
	 * started.
	 */
	private static Intent click(Activity a, int id) {
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(id).performClick();
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The bonus button's intent is captured, its URL pointed at the local server, and then used to
	 * launch the form.
	 */
	private Resume_Review_now form(int button) throws Exception {
		if (server == null) server = contentserver.ContentServer.start(TestSupport.SAMPLE, 8765);
		Intent i = click(Robolectric.buildActivity(BonusActivity.class).setup().get(), button);
		i.putExtra("URL", i.getStringExtra("URL").replace("http://app-site.example", "http://localhost:8765"));
		return Robolectric.buildActivity(Resume_Review_now.class, i).setup().get();
	}

	/**
	 * Does not idle the looper; the caller waits for the outcome with await or its own check.
	 */
	private static void submit(Resume_Review_now f, String email, String first, String last) {
		((EditText) f.findViewById(R.id.email)).setText(email);
		((EditText) f.findViewById(R.id.firstname)).setText(first);
		((EditText) f.findViewById(R.id.lastname)).setText(last);
		shadowOf(f).clearNextStartedActivities();
		f.findViewById(R.id.submit).performClick();
	}

	/**
	 * The submit request runs off the main thread, so this polls every 50 ms for up to 10 seconds
	 * and returns null on timeout.
	 */
	private static Intent await(Resume_Review_now f) throws Exception {
		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle();
			next = shadowOf(f).getNextStartedActivity();
		}
		return next;
	}

	/**
	 * Every form shares one URL; only top text, actionset and flag tell them apart.
	 */
	private static void assertForm(Intent i, String topText, String actionset, String flag) {
		assertEquals(Resume_Review_now.class.getName(), i.getComponent().getClassName());
		assertEquals("http://app-site.example/infusionsoft/index.php?action=actionset", i.getStringExtra("URL"));
		assertEquals(topText, i.getStringExtra("top_text"));
		assertEquals(actionset, i.getStringExtra("actionset"));
		assertEquals(flag, i.getStringExtra("flag"));
	}

	@Test
	public void bonusPlaysVideoOffersPrepKitAndOpensForms() {
		BonusActivity b = Robolectric.buildActivity(BonusActivity.class).setup().get();
		assertEquals(b.getString(R.string.bonus_title), text(b, R.id.title));
		// The bonus video is started for a result as soon as the screen is set up.
		Intent video = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(VideoPlay.class.getName(), video.getComponent().getClassName());
		assertEquals(b.getString(R.string.bonus_video_url), video.getStringExtra("uri"));
		// An OK result from the video shows a dialog whose positive button opens the prep kit
		// form.
		shadowOf(b).receiveResult(video, Activity.RESULT_OK, null);
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		String prep = "FREE Job Interview Prep Kit!";
		assertForm(shadowOf(b).getNextStartedActivity(), prep, "21387", "interview_prep_kit");
		assertForm(click(b, R.id.interview_webinar1), "FREE Job Interview Webinar!", "21385", "resume_reviewed");
		assertForm(click(b, R.id.prep_kit_button), prep, "21387", "interview_prep_kit");
		Intent web = click(b, R.id.another_app1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https", web.getData().getScheme());
		// The video button starts the same component as the automatic playback.
		assertEquals(video.getComponent(), click(b, R.id.bonus_video_button).getComponent());
		click(b, R.id.back_button);
		assertTrue(b.isFinishing());
	}

	@Test
	public void filledFormPostsAndOpensThankYou() throws Exception {
		Resume_Review_now f = form(R.id.interview_webinar1);
		assertEquals("FREE Job Interview Webinar!", text(f, R.id.top_text));
		submit(f, "ann@mail.example", "Ann", "Lee");
		Intent thanks = await(f);
		assertEquals(ThankYouScreen.class.getName(), thanks.getComponent().getClassName());
		assertEquals("resume_reviewed", thanks.getStringExtra("flag"));
		assertEquals("Contact added successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(f.isFinishing());
	}

	@Test
	public void formChecksConnectionThenEmailFirstLast() throws Exception {
		Resume_Review_now f = form(R.id.prep_kit_button);
		ConnectivityManager cm = f.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With the network disconnected, submit shows the connection toast even though all fields
		// are filled.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		submit(f, "a@b.example", "A", "B");
		assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Each case puts a single space in one field: whitespace-only counts as missing, and the
		// fields are checked in the order email, first name, last name.
		String[][] cases = {{" ", "", "", "Email Address"}, {"a@b.example", " ", "", "First Name"}, {"a@b.example", "A", " ", "Last Name"}};
		for (String[] c : cases) {
			submit(f, c[0], c[1], c[2]);
			assertEquals("Please enter " + c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void knownEmailIsUpdatedAndOtherStatusOrNoAnswerShowsError() throws Exception {
		Resume_Review_now f = form(R.id.prep_kit_button);
		// The first submit of an email adds the contact, so the second submit of the same email is
		// answered as an update.
		submit(f, "bo@mail.example", "Bo", "Ng");
		assertNotNull(await(f));
		f = form(R.id.prep_kit_button);
		submit(f, "bo@mail.example", "Bo", "Ng");
		Intent thanks = await(f);
		assertEquals("Contact updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("interview_prep_kit", thanks.getStringExtra("flag"));
		f = form(R.id.prep_kit_button);
		// Feeds a response with another status straight into the form's handler as message 1,
		// skipping the network; the form must show the error toast and stay open.
		f._response = "{\"status\":\"Email is required\"}";
		f.handle.sendEmptyMessage(1);
		idle();
		assertEquals("This is some error. Please try after some time.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());
		assertFalse(f.isFinishing());
		// With the server stopped the request gets no answer; the reset lets waitFor detect the
		// new toast, which is the same error.
		server.stop(0);
		server = null;
		ShadowToast.reset();
		submit(f, "bo@mail.example", "Bo", "Ng");
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("This is some error. Please try after some time.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thankYouTextByFlagAndHomeToMain() {
		// Each flag selects the thank-you text ending; the home button then brings MainActivity
		// forward with REORDER_TO_FRONT as its only flag and finishes the screen.
		String[][] cases = {{"resume_reviewed", "Free Job Interview Webinar."}, {"interview_prep_kit", "Job Interview Prep Kit."}};
		for (String[] c : cases) {
			ThankYouScreen t = Robolectric.buildActivity(ThankYouScreen.class,
					new Intent().putExtra("flag", c[0])).setup().get();
			assertTrue(text(t, R.id.thankyou_text).endsWith(c[1]));
			Intent home = click(t, R.id.home);
			assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
			assertTrue(t.isFinishing());
		}
	}
}
