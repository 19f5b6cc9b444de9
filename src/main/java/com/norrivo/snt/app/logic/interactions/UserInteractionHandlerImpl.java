/*
 * Supplies the list of user interactions and reports analytics when one is shown or clicked. Only
 * the rating interaction is known, so both callbacks match on its id and ignore any other
 * interaction.
 */
package com.norrivo.snt.app.logic.interactions;

import com.norrivo.android.commons.interactions.UserInteraction;
import com.norrivo.android.commons.interactions.UserInteractionHandler;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.logic.analytics.AnalyticsHelper;

import java.util.Arrays;
import java.util.List;

public class UserInteractionHandlerImpl implements UserInteractionHandler
{
	private AnalyticsHelper analyticsHelper;

	public UserInteractionHandlerImpl(AnalyticsHelper analyticsHelper)
	{
		this.analyticsHelper = analyticsHelper;
	}

	@Override
	public List<UserInteraction> getUserInteractions()
	{
		// Builds a new fixed-size list on each call; callers cannot add to or remove from it.
		return Arrays.<UserInteraction>asList(
				new RateInteraction()
		);
	}

	@Override
	public void onInteractionShown(UserInteraction i)
	{
		// Matching is by id, not by type, so any interaction that returns this id is tracked as
		// the rating prompt.
		if (i.getId() == R.id.rate_interaction)
		{
			analyticsHelper.trackInteractionRateShown();
		}

	}

	@Override
	public void onInteractionClicked(UserInteraction i)
	{
		if (i.getId() == R.id.rate_interaction)
		{
			analyticsHelper.trackInteractionRateClicked();
		}
	}

}
