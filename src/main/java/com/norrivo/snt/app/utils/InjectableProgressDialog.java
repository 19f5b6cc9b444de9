/*
 * Progress dialog Guice can construct from the injected Context; the back key cannot dismiss it.
 */
package com.norrivo.snt.app.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.inject.Inject;

public class InjectableProgressDialog extends ProgressDialog{
	@Inject
	public InjectableProgressDialog(Context context) {
		super(context);
		setCancelable(false);
	}

}
