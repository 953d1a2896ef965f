/*
 * Drives the video capture screen under Robolectric with two fake cameras and a shadow
 * MediaRecorder that notes the orientation hint and whether stop ran. One test reaches the capture
 * screen from a question screen, switches camera, records, stops and reopens it. The other seeds
 * the saved spinner index and portrait orientation in preferences and checks which camera opens
 * and the hint the recording gets.
 */
package com.renlevel.jobqa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.parsers.QuestionsParser;
import com.renlevel.jobqa.utils.LocalStorage;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.ArrayList;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureVideoTest.Recorder.class)
public class CaptureVideoTest {
	/**
	 * Replaces MediaRecorder for the whole class, so every recorder the activity builds reports
	 * into this shadow.
	 */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		static Recorder last;
		int hint;
		boolean stopped;

		@Implementation
		protected void setOrientationHint(int degrees) {
			hint = degrees;
			last = this;
		}

		@Implementation
		protected void stop() {
			stopped = true;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backAndFrontCameras() {
		Recorder.last = null;
		// Camera ids 0 and 1 get facing 0 and 1 and sensor orientations 90 and 270, each with a
		// high-quality profile, so the activity can list two cameras and open either.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = 90 + 180 * id;
			ShadowCamera.addCameraInfo(id, info);
			ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH,
					ShadowCamcorderProfile.createProfile(0, 1, 2, 2, 0, 30, 640, 480, 3, 0, 8000, 1));
		}
	}

	private CaptureVideoActivity start(Intent intent) {
		return Robolectric.buildActivity(CaptureVideoActivity.class, intent).setup().get();
	}

	/**
	 * Returns the recorder that last received an orientation hint, so a click that records nothing
	 * yields the previous recorder or null.
	 */
	private Recorder record(CaptureVideoActivity activity) {
		activity.findViewById(R.id.record_button).performClick();
		return Recorder.last;
	}

	@Test
	public void recordsAnswerFromQuestionScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Pack pack = new Pack(1, "P", "D", "p", "f", "u", "s");
		pack.setQuestions(new ArrayList<>(new QuestionsParser().parse("<packs><pack><id>1</id>"
				+ "<answer_video>a1.mp4</answer_video></pack></packs>").getQuestions()));
		RoboGuice.getInjector(app).getInstance(LocalStorage.class).savePack(pack);
		QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, new Intent(app, QuestionActivity.class)
				.putExtra("pack_id", 1L).putExtra("question_id", 1L)).setup().get();
		question.findViewById(R.id.record_answer).performClick();
		Intent intent = shadowOf(question).getNextStartedActivity();

		CaptureVideoActivity capture = start(intent);
		Spinner spinner = capture.findViewById(R.id.camera_spinner);
		// The capture screen first lists both cameras with the front one selected and shows the
		// capture tip dialog.
		assertEquals(2, spinner.getCount());
		assertEquals("Front camera", spinner.getSelectedItem().toString());
		assertEquals(capture.getString(R.string.capture_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		spinner.setSelection(0);
		// Lets the spinner's selection callback run, so the back camera (id 0) is opened before
		// recording.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		Recorder recorder = record(capture);
		assertEquals(intent.getStringExtra("user_video_filename"), recorder.getOutputPath());
		assertEquals(Recorder.STATE_RECORDING, recorder.getState());
		assertEquals(90, recorder.hint);
		// A second click on the same button stops and releases the recorder and closes the screen.
		record(capture);
		assertTrue(recorder.stopped);
		assertEquals(Recorder.STATE_RELEASED, recorder.getState());
		assertTrue(capture.isFinishing());

		// Clears the last dialog so the null check below shows that reopening skips the tip and
		// keeps the back camera chosen earlier.
		ShadowAlertDialog.reset();
		assertEquals(0, ((Spinner) start(intent).findViewById(R.id.camera_spinner)).getSelectedItemPosition());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void picksCameraAndTurnsVideoBySavedRotation() {
		Intent intent = new Intent(app, CaptureVideoActivity.class).putExtra("user_video_filename", "a.mp4");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putInt("current_spinner_index", -1).putInt("device_portrait_orientation", 3).commit();
		// With index -1 the front camera (id 1) opens, and saved orientation 3 gives a hint of
		// 180; index 0 with orientation 1 opens camera 0 with a hint of 0.
		assertEquals(180, record(start(intent)).hint);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		prefs.edit().putInt("current_spinner_index", 0).putInt("device_portrait_orientation", 1).commit();
		assertEquals(0, record(start(intent)).hint);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}
}
