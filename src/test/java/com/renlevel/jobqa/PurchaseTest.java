/*
 * Covers the "purchase_packs" list, which loads its labels from a local content server, and buying
 * through PurchaseActivity with Billing's test switch standing in for payment. A paid purchase
 * stores the pack with its questions and videos so it shows in the user's own list; an unpaid one
 * stores nothing and closes the buy list when the result comes back. Further tests cover a stopped
 * or silent server and the price and count rules of the labels.
 */
package com.renlevel.jobqa;

import static com.renlevel.jobqa.TestSupport.inject;
import static com.renlevel.jobqa.TestSupport.message;
import static com.renlevel.jobqa.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.model.Packs;
import com.renlevel.jobqa.parsers.Parser;
import com.renlevel.jobqa.parsers.ParserFactory;
import com.renlevel.jobqa.utils.LocalStorage;
import com.renlevel.jobqa.utils.VideoStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import billing.Billing;
import contentserver.ContentServer;

/** The buy list from the content server, and buying a pack. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.mountCard();
		server = ContentServer.start(TestSupport.SAMPLE, 8765);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * The list loads on another thread, so its adapter only exists once the server has answered.
	 */
	private ListActivity openBuyList() throws Exception {
		final ListActivity list = Robolectric.buildActivity(ListActivity.class, new Intent("purchase_packs")).setup().get();
		waitFor(() -> ((ListView) list.findViewById(R.id.list)).getAdapter() != null);
		return list;
	}

	/**
	 * Starts the purchase screen from the intent the list asked a result for, presses buy and
	 * waits until it finishes, which happens on another thread.
	 */
	private PurchaseActivity buy(ListActivity list, int position) throws Exception {
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(position);
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		final PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
		purchase.findViewById(R.id.buy_button).performClick();
		waitFor(() -> purchase.isFinishing());
		return purchase;
	}

	@Test
	public void paidPurchaseStoresPackWithQuestionsAndVideos() throws Exception {
		ListActivity list = openBuyList();
		ListView listView = (ListView) list.findViewById(R.id.list);
		assertEquals("General Questions - only $4.99 for 10 questions", listView.getAdapter().getItem(0));
		assertEquals("Behavioral Questions - $1.99 for 2 questions", listView.getAdapter().getItem(1));

		// Billing's paid flag is static, so the finally block resets it and later tests see the
		// pack as unpaid.
		Billing.setPaidForTest("general_questions", true);
		try {
			assertEquals(Activity.RESULT_OK, shadowOf(buy(list, 0)).getResultCode());
		} finally {
			Billing.setPaidForTest("general_questions", false);
		}
		Pack stored = inject(LocalStorage.class).findPackById(1);
		assertEquals(3, stored.getQuestions().size());
		assertTrue(inject(VideoStorage.class).checkVideos(stored));
		// A fresh LocalStorage on the application context still finds the pack's folder, showing
		// it was persisted rather than only held by the injected instance.
		assertEquals("general", new LocalStorage(() -> RuntimeEnvironment.getApplication()).findPackById(1).getFolder());

		ListActivity mine = Robolectric.buildActivity(ListActivity.class, new Intent("existing_packs")).setup().get();
		assertEquals(stored, ((ListView) mine.findViewById(R.id.list)).getAdapter().getItem(0));
	}

	@Test
	public void unpaidPurchaseStoresNothingAndClosesList() throws Exception {
		ListActivity list = openBuyList();
		PurchaseActivity purchase = buy(list, 1);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
		assertNull(inject(LocalStorage.class).findPackById(2));

		// Handing the canceled result back to the list makes the list finish too.
		shadowOf(list).receiveResult(purchase.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(list.isFinishing());
	}

	@Test
	public void stoppedServerGivesNetworkErrorAndSilentServerTimeout() throws Exception {
		server.stop(0);
		Robolectric.buildActivity(ListActivity.class, new Intent("purchase_packs")).setup();
		waitFor(() -> message().startsWith(RuntimeEnvironment.getApplication().getString(R.string.packs_error)));

		// A socket that accepts but never answers makes the request time out instead of failing to
		// connect.
		try (ServerSocket silent = new ServerSocket(8765)) {
			Robolectric.buildActivity(ListActivity.class, new Intent("purchase_packs")).setup();
			waitFor(() -> message().equals(RuntimeEnvironment.getApplication().getString(R.string.timeout_error)));
		}
		// A new server on any free port gives tearDown something to stop, since the old one was
		// stopped above.
		server = ContentServer.start(TestSupport.SAMPLE, 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void packLabelsFollowPriceAndCountRules() {
		// The extra element in the first pack must not break parsing.
		Packs packs = ((Parser<Packs>) inject(ParserFactory.class).getParser(Packs.class)).parse("<packs>"
				+ "<pack><id>1</id><pack_name>A</pack_name><pack_price>0.01</pack_price><count>0</count><extra>x</extra></pack>"
				+ "<pack><id>2</id><pack_name>B</pack_name><pack_price>3.00</pack_price><count>3</count></pack>"
				+ "<pack><id>3</id><pack_name>C</pack_name><pack_price>1.00</pack_price><count>3</count></pack></packs>");
		// A count of 0 leaves out the question count; the test expects 3.00 to show as $2.99 and
		// 1.00 as "only $0.99".
		assertEquals("A - $0.01", packs.getPacks().get(0).getNameForPurchaseDialog());
		assertEquals("B - $2.99 for 3 questions", packs.getPacks().get(1).getNameForPurchaseDialog());
		assertEquals("C - only $0.99 for 3 questions", packs.getPacks().get(2).getNameForPurchaseDialog());
	}

}
