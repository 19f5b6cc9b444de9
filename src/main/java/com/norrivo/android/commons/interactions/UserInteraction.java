package com.norrivo.android.commons.interactions;

/**
 * An interface to offer/communicate interactions with user.
 *
 */
public interface UserInteraction {

  /**
   * The id of the user interactions.
   */
  long getId();

  /**
   * Returns the title of the dialog for the interaction to show.
   */
  int getTitleId();

  /**
   * Returns the message of the dialog for the interaction to show.
   */
  int getMessageId();

  /**
   * Defines the text of the possitive button of the user interaction dialog.
   */
  int getPossitiveButtonTextId();

  /**
   * Returns the action that should be executed when the user clicked the apply button of the
   * interaction.
   */
  Action getAction();

}
