/*
 * Receives the filter dialog's outcome: apply the stored filter or clear it.
 */
package com.norrivo.snt.app.ui.newslist.filter;

public interface FilterCallback {
	void onFilter();
	void onClearFilter();
}
