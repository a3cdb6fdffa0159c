/*
 * Holds per-feature int counters, all zero on a new instance. It has no methods.
 */
package com.torrivel.plus.bean;

public class PermissionBean {

   // 微信，QQ 权限次数
    public int qchatCount;

    public int wchatCount;

    // 电话号码，短信权限
    public int phoneCount;

    public int smsCount;

    public int thjlCount;

}
