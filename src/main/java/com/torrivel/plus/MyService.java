/*
 * An empty subclass of the JPush common service; all of its behaviour comes from JCommonService.
 */
package com.torrivel.plus;

import cn.jpush.android.service.JCommonService;

public class MyService extends JCommonService {
}
