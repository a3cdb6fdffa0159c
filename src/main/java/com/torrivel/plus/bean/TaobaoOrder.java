/*
 * Plain holder of four public String fields; every field starts null.
 */
package com.torrivel.plus.bean;

public class TaobaoOrder {

    public String orderNum;

    public String DeviceId;

    public String password;

    public String isusing;

}
