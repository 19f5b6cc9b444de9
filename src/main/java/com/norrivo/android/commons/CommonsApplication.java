/*
 * Application subclass that adds no behaviour to the platform Application.
 */
package com.norrivo.android.commons;

import android.app.Application;

public class CommonsApplication extends Application {

}
