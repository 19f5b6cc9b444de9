/*
 * Describes the app-rating prompt: its id, the store page it opens when accepted, and the string
 * resources for its title, message and positive button.
 */
package com.norrivo.snt.app.logic.interactions;

import com.norrivo.android.commons.interactions.Action;
import com.norrivo.android.commons.interactions.UserInteraction;
import com.norrivo.android.commons.interactions.actions.LinkAction;
import com.norrivo.lsn.app.R;

public class RateInteraction implements UserInteraction
{
	@Override
	public long getId()
	{
		// The handler compares against this id to decide which analytics events to send.
		return R.id.rate_interaction;
	}

	@Override
	public Action getAction()
	{
		// Opens the app's own store listing, identified by its package name in the link.
		return new LinkAction("https://play.google.com/store/apps/details?id=com.norrivo.lsn.app");
	}

	@Override
	public int getTitleId()
	{
		return R.string.interaction_rate_rate_the_app;
	}

	@Override
	public int getMessageId()
	{
		return R.string.interaction_rate_rate_the_app_msg;
	}

	@Override
	public int getPossitiveButtonTextId()
	{
		return R.string.interaction_rate_rate_the_app_button;
	}

}
