package app.nearby.messages;

public class PublishCallback extends PublishCallbackStub {
    /**
     * Shared instance handed to the listener when the remote side signals the publish callback.
     */
    public static final j.e.a.c.h.i.o_2<j.e.a.c.k.b.g_2> NO_OP_CALLBACK =
            new PublishCallbackNotifier();
    public final j.e.a.c.e.j.i.i_2<j.e.a.c.k.b.g_2> listener;

    public PublishCallback(
            j.e.a.c.e.j.i.i_2<j.e.a.c.k.b.g_2> listener) {

        this.listener = listener;
    }
}
