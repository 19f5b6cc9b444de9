package com.norrivo.android.commons.interactions;

import android.content.Context;

/**
 * Defines an action that is connected with one {@link UserInteraction}.
 *
 */
public interface Action {

  /**
   * Executes the action.
   */
  void execute(Context context);

}
