package com.torrivel.plus.util;

import android.view.View;
import android.widget.TextView;

/**
 * Utility class with shorthand methods for finding specific views inside a View.
 */
public class ViewFinder {


	public static TextView findTextView(View viewContainer, int resId){
		// Null when no such id exists; a view that is not a TextView throws ClassCastException.
		return viewContainer.findViewById(resId);
	}


}
