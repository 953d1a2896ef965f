package com.renlevel.jobqa.inbox;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.urbanairship.richpush.RichPushMessage;

import java.util.List;

/**
 * MessageFragmentAdapter is used to represent the rich push messages in the inbox.
 */
public class MessageFragmentAdapter extends FragmentStatePagerAdapter {

	/**
	 * The pager reads the message list only through getCount and getItem, so setRichPushMessages
	 * must be called before any pages appear.
	 */
	public MessageFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * the rich push messages
	 */
	private List<RichPushMessage> messages;

	@Override
	public Fragment getItem(int position) {
		// Returns null when no list is set or the position is past the end of the list.
		Fragment fragment = null;
		
		/*
		 * check for valid reference
		 */
		if (messages != null) {
			if (position < messages.size()) {
				/*
				 * create the message fragment with the message id
				 */
				String messageId = messages.get(position).getMessageId();
				fragment = MessageFragment.newInstance(messageId);
			}
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		return (messages == null) ? 0 : messages.size();
	}
	
	/**
	 * POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a replaced
	 * list never shows stale fragments.
	 */
	@Override
	public int getItemPosition(Object object) {
		/*
		 * Handling position changes
		 */
		return POSITION_NONE;
	}

	/**
	 * Updates with new rich push messages.
	 * @param messages the rich push messages, can be null
	 */
	public void setRichPushMessages(List<RichPushMessage> messages) {
		
		/*
		 * set the rich push messages
		 */
		this.messages = messages;

		/*
		 * reloads the view pager
		 */
		notifyDataSetChanged();
	}
}
