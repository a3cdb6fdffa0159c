package com.torrivel.plus.util;

import android.app.Activity;

import java.util.Stack;

public class AppActivityStack {

    //Activity的栈
    private static Stack<Activity> activityStack;
    
    private static AppActivityStack instance;
    
    private AppActivityStack() {
    }

    /**
     * 获取Activity栈实例
     */
    public static AppActivityStack getInstance() {
    	if (instance == null) {
			instance = new AppActivityStack();
		}
    	return instance;
    }
    
    /**
     * 添加Activity到堆栈
     */
    public void push(Activity activity) {
    	// The stack is created on the first push only.
    	if (activityStack==null) {
			activityStack = new Stack<Activity>();
		}
    	activityStack.add(activity);
    }
    
    
    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
        	// remove reports whether the activity was tracked (never, before the first push); it is
        	// finished either way, and a null activity is ignored.
        	boolean result = activityStack != null && activityStack.remove(activity);
        	System.out.println("删除结果============="+result);
            activity.finish();
        }
    }
    
}
