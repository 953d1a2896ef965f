/*
 * Records the user's answer from a camera picked in a spinner into the file named by the
 * "user_video_filename" extra, with preview and playback orientation taken from a saved device
 * rotation. The camera is opened in onResume and released in onPause; the preview starts once both
 * the camera and the surface exist, whichever comes second. The record button toggles on whether a
 * MediaRecorder exists. Any stop, from the button or from leaving the screen, finishes the
 * activity. The chosen spinner position is saved in shared preferences so the next visit reopens
 * the same camera.
 */
package com.renlevel.jobqa;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.renlevel.jobqa.utils.DialogUtils;
import com.google.inject.Inject;

import java.io.IOException;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.inject.SharedPreferencesProvider;

/**
 * Records the user's answer with the camera chosen in the spinner into the "user_video_filename"
 * file. Stopping the recording closes the screen.
 */
public class CaptureVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

	@InjectView(R.id.camera_preview)
	private SurfaceView preview;
	@InjectView(R.id.camera_spinner)
	private Spinner cameraSpinner;
	@InjectView(R.id.record_button)
	private Button recordButton;

	@Inject
	private SharedPreferencesProvider preferencesProvider;

	@InjectExtra("user_video_filename")
	private String userVideoFilename;

	/**
	 * Held only between onResume and onPause, or until the spinner switches cameras.
	 */
	private Camera camera;
	/**
	 * The spinner item whose camera is open; the selection listener compares against it by
	 * identity.
	 */
	private CameraDescription cameraDescription;
	/**
	 * Clockwise degrees in steps of 90, used both for the recorded file's hint and to derive the
	 * preview's display rotation.
	 */
	private int orientationHint;
	/**
	 * Non-null exactly while recording, which is what the record button and onPause test.
	 */
	private MediaRecorder recorder;
	/**
	 * Set and cleared by the SurfaceHolder callbacks so openCamera knows whether it may start the
	 * preview now.
	 */
	private boolean surfaceReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_video);

		// Items are added in camera-id order starting at 0, so a spinner position equals its
		// camera id.
		ArrayAdapter<CameraDescription> adapter = new ArrayAdapter<CameraDescription>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// -1 means no choice yet: the front camera if there is one, as users record themselves.
		int index = preferencesProvider.get().getInt("current_spinner_index", -1);
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			// Only the first front camera is taken, because index stops being -1 once set.
			if (front && index == -1) {
				index = id;
			}
			adapter.add(new CameraDescription(id, getString(front ? R.string.front_camera : R.string.back_camera), front));
		}
		cameraSpinner.setAdapter(adapter);
		// With no saved choice and no front camera, index is still -1 and position 0 is selected.
		cameraSpinner.setSelection(Math.max(index, 0));
		cameraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A selection of the camera already open, such as the first callback after
				// onResume has opened it, does nothing.
				if (parent.getItemAtPosition(position) != cameraDescription) {
					releaseCamera();
					openCamera(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Registered here and not in onResume so the surface callbacks track surfaceReady for the
		// whole life of the screen.
		preview.getHolder().addCallback(this);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					startRecording();
				}
				else {
					stopRecording();
				}
			}
		});

		// The default is false, so the tip appears only after something stores true; clearing the
		// flag first makes it show once.
		if (preferencesProvider.get().getBoolean("show_tip_message", false)) {
			preferencesProvider.get().edit().putBoolean("show_tip_message", false).commit();
			DialogUtils.showMessageBox(this, getString(R.string.capture_tip));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is reopened on every resume because onPause always releases it.
		openCamera(cameraSpinner.getSelectedItemPosition());
	}

	@Override
	protected void onPause() {
		// Leaving the screen while recording keeps what was recorded so far.
		if (recorder != null) {
			// The recorder holds the unlocked camera, so it must be stopped and the camera
			// relocked before release.
			stopRecording();
		}
		releaseCamera();
		super.onPause();
	}

	private void openCamera(int index) {
		// Saved on every open, so the next onCreate selects this position instead of the
		// front-camera default.
		preferencesProvider.get().edit().putInt("current_spinner_index", index).commit();
		cameraDescription = (CameraDescription) cameraSpinner.getItemAtPosition(index);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraDescription.getCameraId(), info);
		// How far the camera's picture turns clockwise to stand upright when the device is held
		// with the rotation saved as "device_portrait_orientation".
		int degrees = preferencesProvider.get().getInt("device_portrait_orientation", 0) * 90;
		// Example: saved rotation 1 gives degrees 90; a front camera with orientation 270 gives
		// (270 + 90) % 360 = 0, a back camera with orientation 90 gives (90 - 90 + 360) % 360 = 0.
		// Adding 360 keeps the back-camera result non-negative.
		if (cameraDescription.isFaceFront()) {
			orientationHint = (info.orientation + degrees) % 360;
		}
		else {
			orientationHint = (info.orientation - degrees + 360) % 360;
		}
		camera = Camera.open(cameraDescription.getCameraId());
		// A front camera's preview is mirrored, so the display turns the other way.
		camera.setDisplayOrientation(cameraDescription.isFaceFront() ? (360 - orientationHint) % 360 : orientationHint);
		// When the surface does not exist yet, surfaceCreated starts the preview instead.
		if (surfaceReady) {
			startPreview();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(preview.getHolder());
			camera.startPreview();
		}
		catch (IOException e) {
			Log.e(getPackageName(), "Can't start the camera preview", e);
		}
	}

	private void startRecording() {
		// MediaRecorder.setCamera needs an unlocked camera; the setters then follow the order
		// MediaRecorder requires: sources, profile, output file.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setProfile(CamcorderProfile.get(cameraDescription.getCameraId(), CamcorderProfile.QUALITY_HIGH));
		recorder.setOutputFile(userVideoFilename);
		recorder.setOrientationHint(orientationHint);
		recorder.setPreviewDisplay(preview.getHolder().getSurface());
		try {
			recorder.prepare();
			recorder.start();
			cameraSpinner.setEnabled(false);
			recordButton.setText(R.string.stop_recording);
		}
		catch (IOException e) {
			Log.e(getPackageName(), "Can't start recording", e);
			recorder.release();
			recorder = null;
			camera.lock();
		}
	}

	private void stopRecording() {
		recorder.stop();
		recorder.release();
		recorder = null;
		camera.lock();
		// Every stop ends the screen; onPause then releases the camera.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview is not restarted until surfaceCreated runs again.
		surfaceReady = false;
	}
}
