/*
 * Opens a link when executed by sending an ACTION_VIEW intent for the parsed URI, so the system
 * picks the app that handles it.
 */
package com.norrivo.android.commons.interactions.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norrivo.android.commons.interactions.Action;

public class LinkAction implements Action {
    private String link;

    public LinkAction(String link) {
        this.link = link;
    }

    @Override
    public void execute(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
