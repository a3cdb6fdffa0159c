/*
 * Plain holder of public, mutable configuration fields with no behavior of its own. testchannel
 * and taskchannel start as empty strings, so they are never null on a fresh instance. Every other
 * String field starts null and every int field starts at zero until something assigns it.
 */
package com.torrivel.plus.bean;

public class AdsInfo {
    public int isforce;
    public int freeCount;
    public String jhshow;
    public String taskshow;
    public String pricedes;
    public String myprice;
    public String qqservice;
    public String wxservice;
    public String jgname;

    public String alikefu;
    public String wximg;
    public String aliimg;

    public String taobaoUrl;
    public String taopw;

    public int recommendInterval;
    public String recommend_url;
    public String recommend_title;
    public String recommend_content;
    public String recommend_button;
    public int recommend_version;

    public String testchannel = "";

    public String taskchannel = "";

    public int updateInterval;
    public String updateDate;

    public String oldprice;
    public String downloadurl;
    public String downloaddes;
    public String  priceEndtime;
    public String appdes;
}
