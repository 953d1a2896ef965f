/*
 * Checks the debug options menu of the main screen: saving the log buffer to files under the app's
 * external "logs" folder, mailing unsent logs one at a time, resending the last one, resetting the
 * sent list and deleting sent files. The menu only exists while the static BaseActivity.DEBUG flag
 * is on, which each test sets through buffer() and the @After method clears. A third test checks
 * that a crash saves the log before the earlier uncaught-exception handler runs.
 */
package com.renlevel.jobqa;

import static com.renlevel.jobqa.TestSupport.message;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DebugLogsTest {
	private MainActivity a;
	private RoboMenu menu;
	private final File logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logs");

	/**
	 * Writes the text into the file named by the LOGCAT_BUFFER environment variable, which the
	 * saved logs are expected to copy, and turns debug mode on before the activity starts.
	 */
	private void buffer(String lines) throws Exception {
		Files.write(new File(System.getenv("LOGCAT_BUFFER")).toPath(), lines.getBytes());
		BaseActivity.DEBUG = true;
	}

	private void start() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
	}

	@After
	public void debugOff() {
		BaseActivity.DEBUG = false;
	}

	private void click(int id) {
		assertTrue(a.onOptionsItemSelected(menu.findItem(id)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a menu item and unwraps the chooser it starts, returning the file attached to the
	 * mail intent inside it.
	 */
	private File mailed(int id) {
		click(id);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void debugMenuSavesMailsResendsResetsAndRemovesLogs() throws Exception {
		buffer("01-01 10:00:00.000 I/jobqa( 42): hello\n");
		start();
		assertEquals(5, menu.size());
		click(R.id.save_log);
		click(R.id.save_log);
		assertEquals(2, logs.list().length);
		// Each send mails a different saved file; once both are sent, a third send only reports
		// that all are sent.
		File first = mailed(R.id.send_log), second = mailed(R.id.send_log);
		assertEquals("01-01 10:00:00.000 I/jobqa( 42): hello\n", new String(Files.readAllBytes(first.toPath())));
		assertNotEquals(first, second);
		click(R.id.send_log);
		assertEquals("All logs are sent", message());
		assertEquals(second, mailed(R.id.resend_log));
		click(R.id.clear_sent_log);
		// Confirming the reset lets an already sent log be mailed again.
		answer(AlertDialog.BUTTON_POSITIVE);
		File again = mailed(R.id.send_log);
		click(R.id.remove_sent_log);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sent logs are deleted", message());
		assertFalse(again.exists());
		// Two saved files minus the one deleted as sent leaves one.
		assertEquals(1, logs.list().length);
	}

	@Test
	public void sentListRulesNoAndDebugOff() throws Exception {
		buffer("");
		start();
		click(R.id.resend_log);
		assertEquals("Previous sent log not found", message());
		click(R.id.send_log);
		assertEquals("All logs are sent", message());
		click(R.id.save_log);
		File old = mailed(R.id.send_log);
		click(R.id.save_log);
		File fresh = mailed(R.id.send_log);
		assertNotEquals(old, fresh);
		click(R.id.remove_sent_log);
		// Declining the removal keeps both files and the sent list, so resend still returns the
		// newest sent file.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, logs.list().length);
		assertEquals(fresh, mailed(R.id.resend_log));
		BaseActivity.DEBUG = false;
		// With debug off the menu is not built and item clicks are not handled, so no file is
		// saved.
		assertFalse(a.onCreateOptionsMenu(new RoboMenu(a)));
		assertFalse(a.onOptionsItemSelected(new RoboMenuItem(R.id.save_log)));
		assertEquals(2, logs.list().length);
	}

	@Test
	public void crashSavesLogThenChains() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Object[] seen = new Object[2];
		// Records the exception and the contents of the logs folder at the moment this chained
		// handler runs, proving the log was saved first.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { seen[0] = e; seen[1] = logs.list(); });
		try {
			buffer("crash line\n");
			// An Application attached to the test application's base context, whose onCreate is
			// expected to install the crash handler.
			new Application() {{ attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext()); }}.onCreate();
			RuntimeException boom = new RuntimeException("boom");
			Thread thread = new Thread(() -> { throw boom; });
			thread.start();
			thread.join();
			assertSame(boom, seen[0]);
			String[] saved = (String[]) seen[1];
			assertEquals(1, saved.length);
			assertEquals("crash line\n", new String(Files.readAllBytes(new File(logs, saved[0]).toPath())));
		} finally {
			// Restores the handler so the one installed here does not leak into other tests.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
