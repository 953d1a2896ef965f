package com.renlevel.jobqa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.model.Question;
import com.renlevel.jobqa.parsers.QuestionsParser;
import com.renlevel.jobqa.utils.LocalStorage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

/** Shared steps of the app's tests: the sample content, a mounted card, waiting on background work. */
public class TestSupport {
	public static final File SAMPLE = new File("stubs/contentserver/sample");

	public static <T> T inject(Class<T> type) {
		return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
	}

	public static void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** A sample pack as bought, with the questions of stubs/contentserver/sample/questions_{id}.xml. */
	public static Pack samplePack(int id, String folder) throws Exception {
		Pack pack = new Pack(id, "Pack " + id, "Description " + id, "pack_" + id, folder,
				"http://localhost:8765/pack" + id + ".zip", "new");
		String xml = new String(Files.readAllBytes(new File(SAMPLE, "questions_" + id + ".xml").toPath()), "UTF-8");
		pack.setQuestions(new ArrayList<Question>(new QuestionsParser().parse(xml).getQuestions()));
		return pack;
	}

	public static Pack storeSamplePack(int id, String folder) throws Exception {
		Pack pack = samplePack(id, folder);
		inject(LocalStorage.class).savePack(pack);
		return pack;
	}

	/** The message of the dialog shown last, or "" when none was. */
	public static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Runs the main looper until the condition holds, for at most 30 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
