/*
 * Covers the list screen in its "existing_packs" and "existing_questions" modes, and
 * VideoStorage's downloads, against a local content server on port 8765 that serves the sample
 * packs. Packs are stored first, then the list is opened and the tests wait on toast messages or
 * started activities because downloads finish on other threads. Connectivity is faked by swapping
 * the shadowed active network in and out, and one test uses its own throttled server to overlap
 * two downloads.
 */
package com.renlevel.jobqa;

import static com.renlevel.jobqa.TestSupport.inject;
import static com.renlevel.jobqa.TestSupport.message;
import static com.renlevel.jobqa.TestSupport.samplePack;
import static com.renlevel.jobqa.TestSupport.storeSamplePack;
import static com.renlevel.jobqa.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.utils.VideoStorage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import contentserver.ContentServer;
import roboguice.inject.SharedPreferencesProvider;

/** My question sets, with their video downloads, and the questions of a pack. */
@RunWith(RobolectricTestRunner.class)
public class PackListTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Captured before any test changes it, so setOnline(true) can put the original network back.
	 */
	private final NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

	@Before
	public void setUp() throws Exception {
		TestSupport.mountCard();
		server = ContentServer.start(TestSupport.SAMPLE, 8765);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private ListActivity open(Intent intent) {
		return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	/**
	 * Builds the row view and returns the drawable resource it was created from, which shows how a
	 * row's position styles its background.
	 */
	private static int background(ListView list, int position) {
		return shadowOf(list.getAdapter().getView(position, null, list).getBackground()).getCreatedFromResId();
	}


	private void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(online ? network : null);
	}

	@Test
	public void openingDownloadsMissingVideosOfAllPacksAndAPackOpensItsQuestions() throws Exception {
		Pack first = storeSamplePack(1, "general");
		Pack second = storeSamplePack(2, "behavioral");
		ListActivity list = open(new Intent("existing_packs"));
		// Opening the list starts downloads of the missing videos of every stored pack; the test
		// waits for the completion message before checking the files.
		waitFor(() -> app.getString(R.string.download_packs_complete).equals(message()));
		assertTrue(inject(VideoStorage.class).checkVideos(first) && inject(VideoStorage.class).checkVideos(second));
		// With two rows the first gets the top drawable and the second the bottom one; a single
		// row gets onlyone_item, as the later test shows.
		assertEquals(R.drawable.top_item, background(list(list), 0));
		assertEquals(R.drawable.bottom_item, background(list(list), 1));

		list.findViewById(R.id.logo).performClick();
		assertEquals(app.getString(R.string.logo_url), shadowOf(list).getNextStartedActivity().getDataString());
		shadowOf(list(list)).performItemClick(1);
		Intent questions = shadowOf(list).getNextStartedActivity();
		assertEquals("existing_questions", questions.getAction());
		assertEquals(2L, questions.getLongExtra("id", 0));
	}

	/** Keeps how a download ended; its first chunk and its end each open a latch. */
	private static class Download implements VideoStorage.ProgressListener {
		/**
		 * started opens on the first progress call or on any end, so awaiting it cannot hang on a
		 * download that fails before any data.
		 */
		final CountDownLatch started = new CountDownLatch(1), ended = new CountDownLatch(1);
		/**
		 * Volatile because the download callbacks set it on another thread than the one that
		 * asserts on it.
		 */
		volatile Object result;
		public void onProgress(long total, long current) { started.countDown(); }
		public void onDownloadComplete() { }
		public void onExtracting() { }
		public void onExtractionComplete() { end("extracted"); }
		public void onError(Exception e) { end(e); }
		public void onTimeout(Exception e) { end(e); }
		public void onCanceled() { end("canceled"); }
		private void end(Object how) { result = how; started.countDown(); ended.countDown(); }
	}

	@Test
	public void aSecondPackDownloadDuringTheFirstLeavesBothExtracted() throws Exception {
		Pack first = samplePack(1, "general"), second = samplePack(2, "behavioral");
		byte[] zip = Files.readAllBytes(new File(TestSupport.SAMPLE, "pack1.zip").toPath());
		CountDownLatch rest = new CountDownLatch(1);
		// Port 0 lets the system choose a free port; the handler sends the first 100 bytes of the
		// zip, then blocks until the latch is opened before sending the rest.
		HttpServer slow = HttpServer.create(new InetSocketAddress(0), 0);
		slow.createContext("/", x -> {
			x.sendResponseHeaders(200, zip.length);
			x.getResponseBody().write(zip, 0, 100);
			x.getResponseBody().flush();
			try { rest.await(); } catch (InterruptedException e) { }
			x.getResponseBody().write(zip, 100, zip.length - 100);
			x.close();
		});
		slow.start();
		try {
			VideoStorage storage = inject(VideoStorage.class);
			Download a = new Download(), b = new Download();
			storage.downloadVideo("http://localhost:" + slow.getAddress().getPort() + "/", first.getFolder(), null, a);
			// Waits until the first download is in progress and stalled, so the second one runs
			// wholly while the first is still open.
			a.started.await();
			storage.downloadVideo(second.getDownloadUrl(), second.getFolder(), null, b);
			b.ended.await();
			// Only after the second download has ended is the first server allowed to finish its
			// response.
			rest.countDown();
			a.ended.await();
			assertEquals("extracted", a.result);
			assertEquals("extracted", b.result);
			assertTrue(storage.checkVideos(first) && storage.checkVideos(second));
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void aPackOpensOnlyWhenItsVideosAreThereOrCanBeDownloaded() throws Exception {
		storeSamplePack(1, "general");
		setOnline(false);
		ListActivity list = open(new Intent("existing_packs"));
		assertEquals(R.drawable.onlyone_item, background(list(list), 0));
		shadowOf(list(list)).performItemClick(0);
		// Offline with no videos on the card, clicking the pack reports that it cannot open, and
		// the logo reports no internet instead of opening a link.
		assertEquals(app.getString(R.string.no_videos_and_no_internet), message());
		list.findViewById(R.id.logo).performClick();
		assertEquals(app.getString(R.string.no_internet), message());

		setOnline(true);
		// Online but with the server down, the download fails and no question list is started.
		server.stop(0);
		shadowOf(list(list)).performItemClick(0);
		waitFor(() -> message().startsWith(app.getString(R.string.download_error)));
		assertNull(shadowOf(list).getNextStartedActivity());

		server = ContentServer.start(TestSupport.SAMPLE, 8765);
		shadowOf(list(list)).performItemClick(0);
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(app.getString(R.string.download_pack_complete), message());
		assertEquals("existing_questions", shadowOf(list).getNextStartedActivity().getAction());

		// Once the card is reported removed, a click only asks for the card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(list(list)).performItemClick(0);
		assertEquals(app.getString(R.string.sdcard_required), message());
	}

	@Test
	public void questionsAreNumberedAndPlayTheirVideoBeforeTheQuestionScreen() throws Exception {
		Pack pack = storeSamplePack(1, "general");
		ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class,
				new Intent("existing_questions").putExtra("id", 1L)).setup();
		ListActivity list = controller.get();
		View row = list(list).getAdapter().getView(1, null, list(list));
		// Rows are numbered from 1, so position 1 reads "2. " plus that question's text.
		assertEquals("2. " + pack.getQuestions().get(1).getQuestion(), ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.bonus_training).getVisibility());

		shadowOf(list(list)).performItemClick(1);
		Intent video = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(VideoPlay.class.getName(), video.getComponent().getClassName());
		assertEquals(inject(VideoStorage.class).getQuestionVideoPath(pack, pack.getQuestions().get(1)), video.getStringExtra("uri"));
		// Returning RESULT_OK from the video player is what opens the question screen for question
		// 2.
		shadowOf(list).receiveResult(video, Activity.RESULT_OK, video);
		Intent question = shadowOf(list).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
		assertEquals(2L, question.getLongExtra("question_id", 0));

		inject(SharedPreferencesProvider.class).get().edit().putBoolean("showBonus", true).commit();
		// The bonus button appears only after showBonus is set and the screen resumes.
		controller.pause().resume();
		list.findViewById(R.id.bonus_training).performClick();
		assertEquals(BonusActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
