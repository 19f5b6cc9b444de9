package com.norrivo.snt.app.ui.newslist.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box that remembers the state it was first given, so the filter dialog can undo edits.
 */
public class FilterCheckBox extends CheckBox {

	private boolean originalState;

	public FilterCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Checks the box to the given state and remembers it.
	 */
	public void setOriginalState(boolean originalState) {
		this.originalState = originalState;
		setChecked(originalState);
	}

	/**
	 * Sets the box back to the remembered state; a change fires the change listener.
	 */
	public void resetToOriginalState() {
		setChecked(originalState);
	}
}
