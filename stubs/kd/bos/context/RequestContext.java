// Stand-in for the host platform: the request's context, here only the signed-in user.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();
    private volatile long userId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    /** The host sets the user at sign-in; the example and the tests set it here. */
    public void setUserId(long userId) {
        this.userId = userId;
    }
}
