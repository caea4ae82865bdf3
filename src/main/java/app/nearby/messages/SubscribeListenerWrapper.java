package app.nearby.messages;

/**
 * ClientAppInfo that also carries the session and a callback holder next to the listener given to
 * super.
 */
public final class SubscribeListenerWrapper
        extends ClientAppInfo {
    public final MessagesSession holder;
    public final j.e.a.c.e.j.i.i_2 callback;

    public SubscribeListenerWrapper(MessagesSession session,
                                    j.e.a.c.e.j.i.i_2 listener,
                                    j.e.a.c.e.j.i.i_2 callback) {
        super(listener);
        this.holder = session;
        this.callback = callback;
    }
}
