package app.nearby.messages;

/**
 * Pairs a listener holder with its session and the operation to run.
 */
public final class PublishHolder extends j.e.a.c.e.j.i.l_2
{
    public final MessagesSession holder;

    public final MessagingOperation callback;

    public PublishHolder(MessagesSession session, j.e.a.c.e.j.i.i_2 listenerHolder, MessagingOperation operation)
    {
        super(listenerHolder);


        this.holder = session;
        this.callback = operation;
    }
}
