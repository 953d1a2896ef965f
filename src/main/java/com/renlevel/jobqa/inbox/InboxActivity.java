/*
 * Pages through the rich push inbox with a ViewPager, one message per page, and opens on the
 * message whose id arrives in the MESSAGE_ID extra.
 */
package com.renlevel.jobqa.inbox;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.renlevel.jobqa.R;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;

import java.util.List;

/**
 * Pages through the inbox's messages, opened on the one given as extra MESSAGE_ID.
 */
public class InboxActivity extends FragmentActivity {
	/**
	 * Also the extra key the notification factory fills when building a tap intent.
	 */
	public static final String MESSAGE_ID = "message_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		MessageFragmentAdapter adapter = new MessageFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		List<RichPushMessage> messages = UAirship.shared().getRichPushManager().getRichPushInbox().getMessages();
		adapter.setRichPushMessages(messages);
		String messageId = getIntent().getStringExtra(MESSAGE_ID);
		// No match, or no extra at all, leaves the pager on the first page; equals on the
		// message's id makes a null extra compare false.
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMessageId().equals(messageId)) {
				pager.setCurrentItem(i);
			}
		}
	}
}
