/*
 * Immutable wrapper around one boolean, set once in the constructor and read back through
 * isTaskIncomming.
 */
package com.torrivel.plus.bean;

public class TaskIncomming {
    private boolean taskIncomming;
    public TaskIncomming(boolean taskIncomming) {
        this.taskIncomming = taskIncomming;
    }
    public boolean isTaskIncomming() {
        return taskIncomming;
    }

}
