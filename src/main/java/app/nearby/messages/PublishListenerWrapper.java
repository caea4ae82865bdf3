package app.nearby.messages;

/**
 * Publish callback that also holds the session and a holder, which it uses to unregister when the
 * callback fires.
 */
public final class PublishListenerWrapper extends PublishCallback {
    public final MessagesSession holder;
    public final j.e.a.c.e.j.i.i_2 callback;

    public PublishListenerWrapper(
            MessagesSession holder, j.e.a.c.e.j.i.i_2 listener, j.e.a.c.e.j.i.i_2 callback) {
        super(listener);
        this.holder = holder;
        this.callback = callback;
    }
}
