// Stand-in for LeanCloud's SaveCallback (com.avos.avoscloud), which no registry serves: gets the
// result of AVObject.saveInBackground on the main thread.
package com.avos.avoscloud;

public abstract class SaveCallback {
    /** e is null when the object was saved. */
    public abstract void done(AVException e);
}
