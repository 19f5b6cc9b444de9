package com.norrivo.android.commons.interactions;

import java.util.List;

/**
 * The handler to communicate user interactions with the hosting application.
 *
 */
public interface UserInteractionHandler {

  /**
   * All user interactions defined by the hosting application.
   */
  List<UserInteraction> getUserInteractions();

  /**
   * Called as soon as a user interaction is shown to a user through a dialog.
   */
  void onInteractionShown(UserInteraction interaction);

  /**
   * Called as soon as the user interaction was accepted, and the selected action executed.
   */
  void onInteractionClicked(UserInteraction interaction);

}
