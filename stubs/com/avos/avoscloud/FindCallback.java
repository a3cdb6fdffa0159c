// Stand-in for LeanCloud's FindCallback (com.avos.avoscloud), which no registry serves: gets the
// result of AVQuery.findInBackground on the main thread.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    /** list: the objects found (empty when none), null when e says why the query failed. */
    public abstract void done(List<T> list, AVException e);
}
