package com.norrivo.android.commons.interactions;

import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.util.Ln;

/**
 * The user interaction preferences and their default values and keys.
 *
 */
@Singleton
public class UserInteractionPreferences {

  /**
   * Key of the next interaction date preference.
   */
  static final String PREF_INTERACTION_NEXT_INTERACTION_DATE =
      "loop81_common_user_interaction_next_date";

  /**
   * Key to preference indicating if the user is notified about user interactions.
   */
  public static final String PREF_INTERACTIONS_PERMITTED =
      "loop81_common_user_interaction_permitted";

  /**
   * Default for the preference key to preference indicating if the user is notified about
   * interactions.
   */
  public static final boolean PREF_INTERACTIONS_PERMITTED_DEFAULT = true;

  /**
   * Key prefix for the interaction-has-been-shown-preferences.
   */
  private static final String PREF_PREFIX_INTERACTION_KEY = "loop81_common_user_interaction_";

  /**
   * The number of days between showing two interactions.
   */
  static final int DAYS_UNTIL_NEXT_INTERATION = 10;

  @Inject
  UserInteractionHandler interactionHandler;

  @Inject
  SharedPreferences preferences;

  /**
   * Reads all user interactions that have not been shown to the user yet.
   */
  public List<UserInteraction> getAvailableUserInteractions() {
    // Keeps the handler's order, which decides what is shown first.
    List<UserInteraction> interactions = new ArrayList<UserInteraction>();

    // Flags are keyed by prefix plus id, so interactions sharing an id share one flag. Numeric ids
    // cannot clash with the _next_date and _permitted keys that use the same prefix.
    for (UserInteraction userInteraction : interactionHandler.getUserInteractions()) {
      boolean interactionAlreadyShown =
          preferences.getBoolean(PREF_PREFIX_INTERACTION_KEY + userInteraction.getId(), false);
      // skip user interactions that have already been shown
      if (!interactionAlreadyShown) {
        interactions.add(userInteraction);
      }
    }

    return interactions;
  }

  /**
   * Takes a user interaction and stores it in the preference as shown.
   */
  public void storeInteractionAsShown(UserInteraction userInteraction) {
    // commit writes synchronously, so the flag is stored before the dialog is built.
    preferences.edit()
               .putBoolean(PREF_PREFIX_INTERACTION_KEY + userInteraction.getId(), true)
               .commit();
  }

  /**
   * Returns if the user is permitted to show any kind of interactions.
   * <p>
   * The permission is changed by the check box of the interaction dialog.
   * </p>
   */
  public boolean isPermittedToShowInteractions() {
    // the interactions are enabled by default
    return preferences.getBoolean(PREF_INTERACTIONS_PERMITTED, PREF_INTERACTIONS_PERMITTED_DEFAULT);
  }

  /**
   * Checks if the next time to show the interaction is exceeded and returns true if so and false if
   * not.
   */
  public boolean isTimeToShowInteraction() {
    boolean timeToShow = false;

    // On the first call nothing is shown; the first interaction waits DAYS_UNTIL_NEXT_INTERATION
    // days.
    if (preferences.contains(PREF_INTERACTION_NEXT_INTERACTION_DATE)) {
      // The default never applies here because contains was checked just above.
      Date nextInteraction =
          new Date(preferences.getLong(PREF_INTERACTION_NEXT_INTERACTION_DATE,
                                       System.currentTimeMillis()));

      Ln.i("Next interaction: %s", nextInteraction);

      // Due only once the stored time is strictly in the past.
      timeToShow = nextInteraction.before(new Date());
    } else {
      // the interactions should not be shown immediately ... wait for a while
      calculateAndStoreNextTimeToShowInteraction();
    }

    return timeToShow;
  }

  /**
   * Calculates the date in the future when the next interaction should be shown and stores it into
   * SharedPreferences.
   */
  public void calculateAndStoreNextTimeToShowInteraction() {
    // calculate next time to show (set field DAYS_UNTIL_NEXT_INTERATION days ahead of current)
    Calendar nextInteraction = Calendar.getInstance();
    // Adding to DAY_OF_YEAR carries over month and year ends, for example from late in one year
    // into the next.
    nextInteraction.add(Calendar.DAY_OF_YEAR, DAYS_UNTIL_NEXT_INTERATION);

    // store the next interaction date into shared preferences
    preferences.edit()
               .putLong(PREF_INTERACTION_NEXT_INTERACTION_DATE, nextInteraction.getTimeInMillis())
               .commit();

    // Logs the Calendar's own toString, not a formatted date.
    Ln.i("Next interaction: %s", nextInteraction);
  }
}
