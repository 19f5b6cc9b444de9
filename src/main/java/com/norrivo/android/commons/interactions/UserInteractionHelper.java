package com.norrivo.android.commons.interactions;

import android.app.Dialog;

import com.google.inject.Inject;
import roboguice.inject.ContextSingleton;
import com.norrivo.android.commons.dialogs.DialogHelper;

import java.util.List;

/**
 * The api to implement user interactions in client applications: All you have to do is to add a
 * statement like: <br/>
 * <br/>
 *
 * <pre>
 * // where appropriate ...
 * interactionHelper.showInteractionIfAvailableAndTime();
 * </pre>
 *
 * Requirements are:<br/>
 * <ul>
 * <li>create an instance of {@link UserInteractionHandler} in your application and inject it into
 * this member</li>
 * <li>create user interaction implementations to be triggered by the user and add them into the
 * user interaction handler</li>
 * </ul>
 *
 */
@ContextSingleton
public final class UserInteractionHelper {


  @Inject
  UserInteractionDialogCreator dialogCreator;

  @Inject
  DialogHelper dialogHelper;

  @Inject
  UserInteractionHandler interactionHandler;

  @Inject
  UserInteractionPreferences interactionPreferences;

  /**
   * Both checks must pass. When no next date is stored yet, the time check only schedules one and
   * returns false. If not permitted, the time check is never reached, so no date is stored.
   */
  public void showInteractionIfAvailableAndTime() {
    if (interactionPreferences.isPermittedToShowInteractions()
        && interactionPreferences.isTimeToShowInteraction()) {
      List<UserInteraction> userInteractions =
          interactionPreferences.getAvailableUserInteractions();

      // simply show the first interaction ... the others will follow later on
      if (userInteractions.size() > 0) {
        // One interaction per due call, in the handler's list order. It is marked shown and the
        // next date is pushed ahead before the dialog is built.
        UserInteraction interaction = userInteractions.get(0);

        // store into preferences that interaction is shown
        interactionPreferences.storeInteractionAsShown(interaction);

        // calculate the next date
        interactionPreferences.calculateAndStoreNextTimeToShowInteraction();

        // build and show the dialog
        Dialog dialog = dialogCreator.buildDialogFor(interactionHandler, interaction);
        // The result is ignored. The interaction stays marked as shown, and onInteractionShown
        // fires even if the dialog did not appear.
        dialogHelper.safeShowDialog(dialog);

        // since interaction UI has been shown we assume the interaction has been seen
        interactionHandler.onInteractionShown(interaction);
      }
    }
  }

}
