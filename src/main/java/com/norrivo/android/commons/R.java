package com.norrivo.android.commons;

/**
 * Resource ids of the commons library.
 */
public final class R {

  public static final class id {
    public static final int user_interaction_dialog_checker = 2131099725;
    public static final int user_interaction_dialog_message = 2131099724;
  }
  
  public static final class layout {
    public static final int user_interaction_dialog = 2130903075;
  }
  
  public static final class string {
    public static final int app_name = 2131427341;
    public static final int error_dialog = 2131427342;
    public static final int error_dialog_button = 2131427343;
    public static final int user_interaction_button_cancel = 2131427345;
    public static final int user_interaction_checker = 2131427344;
  }
  
  public static final class dimen {
    public static final int general_spacing = 2131296271;
  }
}
