/*
 * Abstract BaseAdapter base that gives every subclass one public rowHolder field.
 */
package com.torrivel.plus.util;

import android.widget.BaseAdapter;

public abstract class BaseListAdapter<T> extends BaseAdapter{

	public ImageCropper rowHolder;

}
