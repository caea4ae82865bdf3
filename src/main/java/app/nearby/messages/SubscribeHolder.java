package app.nearby.messages;

/**
 * Pairs a listener key with its session and the operation to run.
 */
public final class SubscribeHolder extends j.e.a.c.e.j.i.o_2 {
    public final MessagesSession holder;
    public final MessagingOperation callback;

    public SubscribeHolder(MessagesSession session, j.e.a.c.e.j.i.i_2.a key,
                           MessagingOperation operation) {
        super(key);
        this.holder = session;
        this.callback = operation;
    }
}
