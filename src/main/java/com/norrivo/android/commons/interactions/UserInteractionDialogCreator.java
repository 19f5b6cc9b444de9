/*
 * Builds, without showing, the dialog that offers one UserInteraction: a message, a check box
 * bound to the permission preference, a cancel button and a positive button. Accepting runs the
 * interaction's action with the creator's context, closes the dialog and reports the click to the
 * handler, in that order; cancelling only closes. UserInteractionHelper shows the returned dialog
 * through DialogHelper.safeShowDialog, after it has already recorded the interaction as shown.
 */
package com.norrivo.android.commons.interactions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.inject.Inject;
import roboguice.inject.ContextSingleton;
import com.norrivo.android.commons.R;
import com.norrivo.android.commons.dialogs.DialogHelper;

/**
 * Creates the user interaction dialog and executes user interaction actions as well as logs them
 * using an {@link UserInteractionHandler} when applied by the user.
 *
 */
@ContextSingleton
public class UserInteractionDialogCreator {

  /**
   * The context (activity) responsible for creating the ui.
   */
  private Context context;


  /**
   * These members are field-injected after the constructor runs, so they are not usable inside the
   * constructor.
   */
  @Inject
  DialogHelper dialogHelper;

  @Inject
  SharedPreferences preferences;

  @Inject
  LayoutInflater layoutInflater;


  /**
   * Constructs and injects all necessary components.
   */
  @Inject
  public UserInteractionDialogCreator(Context context) {
    this.context = context;
  }


  public AlertDialog buildDialogFor(final UserInteractionHandler interactionHandler,
                                    final UserInteraction userInteraction) {
    // The layout must contain a TextView and a CheckBox with the two ids looked up below, or the
    // casts or the setText and listener calls fail.
    View dialogContent = layoutInflater.inflate(R.layout.user_interaction_dialog, null);

    TextView view = (TextView) dialogContent.findViewById(R.id.user_interaction_dialog_message);
    view.setText(userInteraction.getMessageId());

    CheckBox checkBox =
        (CheckBox) dialogContent.findViewById(R.id.user_interaction_dialog_checker);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle stores the checked state directly as the permission flag that
        // isPermittedToShowInteractions reads; commit writes it synchronously before returning.
        preferences.edit()
                   .putBoolean(UserInteractionPreferences.PREF_INTERACTIONS_PERMITTED, isChecked)
                   .commit();
      }
    });

    // Not cancelable, so the back key cannot dismiss it and the user must press one of the two
    // buttons.
    AlertDialog dialog =
        new AlertDialog.Builder(context).setTitle(userInteraction.getTitleId())
                                        .setView(dialogContent)
                                        .setCancelable(false)
                                        .setNegativeButton(R.string.user_interaction_button_cancel,
                                                           new DialogInterface.OnClickListener() {

                                                             @Override
                                                             public void onClick(DialogInterface dialog,
                                                                                 int which) {
                                                               dialogHelper.safeCloseDialog(dialog);
                                                             }
                                                           })
                                        .setPositiveButton(userInteraction.getPossitiveButtonTextId(),
                                                           new DialogInterface.OnClickListener() {

                                                             @Override
                                                             public void onClick(DialogInterface dialog,
                                                                                 int which) {
                                                               // The action runs before the dialog closes and
                                                               // before the handler hears of the click, matching
                                                               // onInteractionClicked's contract that the action
                                                               // has executed.
                                                               userInteraction.getAction()
                                                                              .execute(context);
                                                               dialogHelper.safeCloseDialog(dialog);
                                                               interactionHandler.onInteractionClicked(userInteraction);
                                                             };
                                                           })
                                        .create();

    // Returned unshown; the caller decides whether the context can still show it.
    return dialog;
  }
}
