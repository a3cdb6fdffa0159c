// Stand-in for the JMessage SDK's BasicCallback (cn.jpush.im.api), which no registry serves: the
// answer to a JMessageClient call, delivered on the main thread.
package cn.jpush.im.api;

public abstract class BasicCallback {
    /** responseCode 0 means success; responseMessage says what happened. */
    public abstract void gotResult(int responseCode, String responseMessage);
}
