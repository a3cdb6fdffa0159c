/*
 * Plain holder of user fields. Every String starts null, the int starts at zero and hasper starts
 * false.
 */
package com.torrivel.plus.bean;

public class UserInfo {

    public int changeDeviceIdCount;

    public String orderNum;

    public String DeviceId;

    public String password;

    public String isusing;

    public boolean hasper = false;
}
