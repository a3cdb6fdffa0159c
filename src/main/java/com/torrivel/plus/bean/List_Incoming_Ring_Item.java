/*
 * Plain list row with a name, a length string and a checked flag that starts false.
 */
package com.torrivel.plus.bean;

public class List_Incoming_Ring_Item {

    public String name;
    public String mlength;
    public boolean checked = false;
}
