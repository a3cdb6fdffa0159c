/*
 * Plain list row holding a label, a seconds count and a checked flag that starts false.
 */
package com.torrivel.plus.bean;

public class ListSampleItem {

    public boolean checked = false;
    public int seconds;
    public String myitem;

}
