// Stand-in for LeanCloud's AVException (com.avos.avoscloud), which no registry serves: why a
// query or a save of the local object store failed.
package com.avos.avoscloud;

public class AVException extends Exception {
    AVException(String message) {
        super(message);
    }
}
