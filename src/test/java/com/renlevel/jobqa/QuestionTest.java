/*
 * Checks the question screen and the VideoPlay player. The question screen, opened on a stored
 * pack, plays the question and answer videos and starts the capture screen with the user video
 * path, writing capture preferences on the way. Once a recording file exists it offers the answer
 * instead of recording, and without a camera feature it shows a dialog. VideoPlay starts its URI
 * and returns RESULT_OK with the question id once playback completes.
 */
package com.renlevel.jobqa;

import static com.renlevel.jobqa.TestSupport.inject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.VideoView;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.model.Question;
import com.renlevel.jobqa.utils.VideoStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileOutputStream;

import roboguice.inject.SharedPreferencesProvider;

/** Practising a question, and playing a video. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

	@Test
	public void questionScreenPlaysVideosAndRecordsTheAnswer() throws Exception {
		TestSupport.mountCard();
		Pack pack = TestSupport.storeSamplePack(1, "general");
		Question question = pack.findQuestionById(2);
		VideoStorage videos = inject(VideoStorage.class);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ActivityController<QuestionActivity> controller = Robolectric.buildActivity(QuestionActivity.class,
				new Intent().putExtra("pack_id", 1L).putExtra("question_id", 2L)).setup();
		QuestionActivity screen = controller.get();
		Button record = (Button) screen.findViewById(R.id.record_answer);
		SharedPreferences prefs = inject(SharedPreferencesProvider.class).get();
		// Opening a question is what sets showBonus and stores the device portrait orientation.
		assertTrue(prefs.getBoolean("showBonus", false));
		assertTrue(prefs.contains("device_portrait_orientation"));
		assertEquals(question.getQuestion(), ((Button) screen.findViewById(R.id.question)).getText().toString());

		screen.findViewById(R.id.question).performClick();
		assertEquals(videos.getQuestionVideoPath(pack, question), shadowOf(screen).getNextStartedActivity().getStringExtra("uri"));
		screen.findViewById(R.id.answer).performClick();
		assertEquals(videos.getAnswerVideoPath(pack, question), shadowOf(screen).getNextStartedActivity().getStringExtra("uri"));

		assertEquals(screen.getString(R.string.record_answer), record.getText().toString());
		record.performClick();
		Intent capture = shadowOf(screen).getNextStartedActivity();
		assertEquals(CaptureVideoActivity.class.getName(), capture.getComponent().getClassName());
		assertEquals(videos.getUserVideoPath(pack, question), capture.getStringExtra("user_video_filename"));
		// Starting a recording sets the tip to show and resets the camera choice to -1, which the
		// capture screen reads as the front camera.
		assertTrue(prefs.getBoolean("show_tip_message", false));
		assertEquals(-1, prefs.getInt("current_spinner_index", 0));

		// Any file at the user video path counts as an existing answer; resuming the screen
		// relabels the button.
		FileOutputStream recorded = new FileOutputStream(videos.getUserVideoPath(pack, question));
		recorded.write(1);
		recorded.close();
		controller.pause().resume();
		assertEquals(screen.getString(R.string.see_your_answer), record.getText().toString());
		record.performClick();
		// With an answer on file, the button asks about the previous video instead of starting
		// capture.
		assertEquals(screen.getString(R.string.previous_video), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Without the camera feature the button only shows the camera-unavailable dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		record.performClick();
		assertEquals(screen.getString(R.string.camera_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void videoPlayPlaysItsUriAndClosesWithResultOk() {
		Intent intent = new Intent().putExtra(VideoPlay.URI_PARAMETER, "/sdcard/video/q1.mp4").putExtra("question_id", 3L);
		VideoPlay player = Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals(Uri.parse("/sdcard/video/q1.mp4").toString(), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The player handles its own playback errors.
		assertSame(player, video.getOnErrorListener());

		// A completed playback finishes the player and hands back the question id it was given,
		// which the question list uses to open the question screen.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(3L, shadowOf(player).getResultIntent().getLongExtra("question_id", 0));
	}
}
