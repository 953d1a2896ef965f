/*
 * Resolves and starts the app's launcher activity, then gathers the text of its visible views and
 * draws its decor view into a bitmap saved as a PNG. It asserts that both home entries are shown,
 * that UAirship push notifications are enabled with the app's rich notification factory, and that
 * the purchase entry opens the list in "purchase_packs" mode. Native graphics mode is what lets
 * drawing produce real pixels.
 */
package com.renlevel.jobqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher would, prints what the home screen shows and saves it as
 * target/home.png; the README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsHomeWithBothEntriesAfterAirshipTakeOff() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Asks the package manager for MAIN/LAUNCHER activities within this package and takes the
		// first match as the home screen.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcherClass).setup().get();

		List<String> texts = new ArrayList<String>();
		collectTexts(home.getWindow().getDecorView(), texts);
		System.out.println("Home screen shows: " + texts);
		View root = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Home screen saved to " + png.getAbsolutePath());

		assertTrue(texts.contains(home.getString(R.string.question_sets_title)));
		assertTrue(texts.contains(home.getString(R.string.purchase_title)));
		assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());
		assertTrue(UAirship.shared().getPushManager().getNotificationFactory() instanceof RichPushNotificationFactory);

		home.findViewById(R.id.purchase_packs).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("purchase_packs", next.getAction());
	}

	/**
	 * Walks the view tree depth first, adding the text of each shown TextView, Buttons included
	 * since they extend TextView; hidden views and their hidden parents' children are left out.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
