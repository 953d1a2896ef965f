/*
 * Checks the inbox path from push to screen through the Airship stubs: two rich pushes delivered
 * to the shared push manager must post notifications with the app's colour and icon, and the
 * activity opened from a notification must page over the inbox messages. deliverTwo feeds the
 * pushes and returns the tap intent, open builds the activity and drains the main looper, and
 * shownUrl reads the URL loaded in the current page's WebView. Each test calls deliverTwo before
 * it opens the activity, so the inbox already holds both messages.
 */
package com.renlevel.jobqa.inbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renlevel.jobqa.R;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.urbanairship.richpush.RichPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushInboxTest {
	private static final RichPushMessage M1 = new RichPushMessage("m1", "http://localhost:8765/m1.html");
	private static final RichPushMessage M2 = new RichPushMessage("m2", "http://localhost:8765/m2.html");

	/** Hands both pushes to Airship, checks their notifications and returns the second's tap intent. */
	private static Intent deliverTwo() {
		// The stub files each rich message in the inbox, but posts a notification only when user
		// notifications are on and a factory is installed, so the count and colour checks below
		// need both set.
		UAirship.shared().getPushManager().deliverPush(new PushMessage("First", M1));
		UAirship.shared().getPushManager().deliverPush(new PushMessage("Second", M2));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> alerts = new ArrayList<String>();
		Intent tap = null;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.color_primary), n.color);
			assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
			String alert = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
			alerts.add(alert);
			if (alert.equals("Second")) {
				tap = shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		// Sorted so the check does not depend on the order in which the notification manager lists
		// what was posted.
		Collections.sort(alerts);
		assertEquals(Arrays.asList("First", "Second"), alerts);
		return tap;
	}

	private static ViewPager open(Intent intent) {
		ViewPager pager = (ViewPager) Robolectric.buildActivity(InboxActivity.class, intent).setup().get().findViewById(R.id.pager);
		// Runs the work posted to the main looper during setup so the pager has its adapter and
		// pages before the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return pager;
	}

	private static String shownUrl(ViewPager pager) {
		// The first child of the current page's root view is taken as the WebView holding the
		// message body.
		Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return shadowOf((WebView) ((ViewGroup) shown.getView()).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void twoPushesNotifyAndTappingTheSecondOpensItThenPagesToTheFirst() {
		ViewPager pager = open(deliverTwo());
		// M2 came second, so it is at index 1 in arrival order; opening on it shows that the tap
		// intent picks the page of its own message.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(M2.getMessageBodyUrl(), shownUrl(pager));
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(M1.getMessageBodyUrl(), shownUrl(pager));
	}

	@Test
	public void adapterPagesOnlyItsListAndRebuildsPagesForAReplacedList() {
		deliverTwo();
		// An intent that names no message opens on index 0, the first delivered.
		ViewPager pager = open(new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class));
		assertEquals(M1.getMessageBodyUrl(), shownUrl(pager));
		MessageFragmentAdapter adapter = (MessageFragmentAdapter) pager.getAdapter();
		// After the list is swapped, index 0 must show M2 and not the old page built for M1.
		adapter.setRichPushMessages(Arrays.asList(M2, M1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(M2.getMessageBodyUrl(), shownUrl(pager));
		assertEquals(2, adapter.getCount());
		// An index past the end, and any index once the list is null, gives null rather than
		// throwing.
		assertNull(adapter.getItem(2));
		adapter.setRichPushMessages(null);
		assertEquals(0, adapter.getCount());
		assertNull(adapter.getItem(0));
	}
}
