/*
 * Holds one history entry: a type label, a creation time, and an incoming-call task and an SMS
 * task. The constructor stores all four arguments as given and does not check that they agree.
 */
package com.torrivel.plus.bean;

import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.db.SmsTaskBean;

public class HistoryItemBean {

    public String createTime;

    public IncomingTaskBean taskBean;

    public SmsTaskBean smsTaskBean;


    /**
     * Label constants for the type field. The constructor accepts any string, not only these two.
     */
    public static final String IncommingType = "来电";

    public static final String SmsType = "短信";


    public String type;

    public HistoryItemBean(String type,String createTime, IncomingTaskBean taskBean, SmsTaskBean smsTaskBean) {
        this.type = type;
        this.createTime = createTime;
        this.taskBean = taskBean;
        this.smsTaskBean = smsTaskBean;
    }
}
