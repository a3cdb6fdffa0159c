/*
 * Chat message row for a multi-type list adapter. The constructor fixes an item type, and
 * getItemType returns it so the adapter can pick a row layout for each message.
 */
package com.torrivel.plus.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Wx_Sms implements MultiItemEntity {


    private int itemType;

    public String mytime;

    public String myContent;



    //红包
    public String redtype;
    public String redmoney;

    /**
     * View type codes for the constructor, distinct values from 1 to 9. The constructor does not
     * check that the value it gets is one of them.
     */
    public static final int RECEIVE = 1;
    public static final int SEND = 2;
    public static final int TIME = 3;

    public static final int RED_SEND= 4;
    public static final int RED_RECEIVE= 5;

    public static final int RED_SEND_RED= 6;
    public static final int RED_RECEIVE_RED= 7;

    public static final int RECEIVE_IMG = 8;
    public static final int SEND_IMG = 9;


    public Wx_Sms(int itemType){

        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

}
