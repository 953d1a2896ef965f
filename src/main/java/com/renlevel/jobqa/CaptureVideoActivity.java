package com.renlevel.jobqa;

/**
 * Records the user's answer with the camera.
 */
public class CaptureVideoActivity extends BaseActivity {
}
