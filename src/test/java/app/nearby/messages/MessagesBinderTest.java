/*
 * Drives the Nearby Messages binders and operations directly, without a connected service.
 * Listener and status binders are reached through transact, which frames a body with the interface
 * token and then drains the main looper; every ListenerHolder here delivers on that looper, so the
 * assertions run after the drain. Request classes are checked in two ways: by sending through
 * NearbyMessagesServiceProxy into a local stub, and by reading a hand-written SafeParcel back. The
 * operation test uses a client that never connects, so any step that needs the service throws
 * IllegalStateException, and the registry is examined afterwards.
 */
package app.nearby.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.nearby.BaseStub;
import com.google.android.gms.internal.nearby.ParcelCodec;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.google.android.gms.nearby.messages.internal.ClientAppContext;
import com.google.android.gms.nearby.messages.internal.Update;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Binder side of the Nearby Messages client: what the listener and status binders do with the
 * codes they receive, how the service proxy sends requests and the creators read them back, and the
 * rules the subscribe and unsubscribe operations keep for listener wrappers.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesBinderTest {
    /**
     * Descriptors written as the interface token ahead of each call, one for each kind of binder
     * the tests address.
     */
    private static final String LISTENER = "com.google.android.gms.nearby.messages.internal.IMessageListener";
    private static final String PUBLISH = "com.google.android.gms.nearby.messages.internal.IPublishCallback";
    private static final String CALLBACK = "com.google.android.gms.nearby.messages.internal.INearbyMessagesCallback";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Copies the whole of body after the token into a fresh parcel and sends it one-way with no
     * reply parcel. It returns the binder's handled flag, which is false for a code the binder
     * does not take.
     */
    private static boolean transact(IBinder binder, String descriptor, int code, Parcel body) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.appendFrom(body, 0, body.dataSize());
        boolean handled = binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * Wraps the completion source in TaskResultCallback inside a main-looper holder, so the
     * operation's result reaches the task only when the looper is drained.
     */
    private static ListenerHolder<BaseImplementation.ResultHolder<Status>> resultOf(TaskCompletionSource<Void> source) {
        return ListenerHolders.createListenerHolder(new TaskResultCallback(source), Looper.getMainLooper(), "result");
    }

    /**
     * Both connection callbacks and the failure listener do nothing, and nothing connects the
     * client, so it never has a service to send to.
     */
    private MessagesClient client() {
        return (MessagesClient) new MessagesClientBuilder().buildClient(context, Looper.getMainLooper(),
                ClientSettings.createDefault(context), new MessagesOptions(),
                new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle hint) {
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                }, result -> { });
    }

    @Test
    public void updatesReachTheListenerFoundAndLostAndOtherCodesAreNotHandled() throws Exception {
        List<String> heard = new ArrayList<>();
        MessageListener listener = new MessageListener() {
            @Override
            public void onFound(Message message) {
                heard.add("found " + new String(message.getContent()));
            }

            @Override
            public void onLost(Message message) {
                heard.add("lost " + new String(message.getContent()));
            }
        };
        MessageListenerWrapper wrapper = new MessageListenerWrapper(
                ListenerHolders.createListenerHolder(listener, Looper.getMainLooper(), "listener"));
        // Two updates in one typed list: found "a", then lost "b". Code 4 passes each to the
        // listener in list order.
        Parcel updates = Parcel.obtain();
        updates.writeTypedList(Arrays.asList(new Update(Update.TYPE_FOUND, new Message("a".getBytes())),
                new Update(Update.TYPE_LOST, new Message("b".getBytes()))));
        assertTrue(transact(wrapper, LISTENER, 4, updates));
        assertEquals(Arrays.asList("found a", "lost b"), heard);

        Parcel event = Parcel.obtain();
        // Code 1 with an empty MessageEvent is handled but calls neither onFound nor onLost, and
        // code 3 is not handled at all, so heard still holds two entries.
        ParcelCodec.writeParcelable(event, new MessageEvent());
        assertTrue(transact(wrapper, LISTENER, 1, event));
        assertFalse(transact(wrapper, LISTENER, 3, Parcel.obtain()));
        assertEquals(2, heard.size());
    }

    @Test
    public void publishExpiryTellsThePublishCallback() throws Exception {
        List<String> heard = new ArrayList<>();
        ListenerHolder<com.google.android.gms.nearby.messages.PublishCallback> callback = ListenerHolders.createListenerHolder(
                new com.google.android.gms.nearby.messages.PublishCallback() {
                    @Override
                    public void onExpired() {
                        heard.add("expired");
                    }
                }, Looper.getMainLooper(), "callback");
        // The same holder is passed in both callback positions, and only the expiry call is
        // observed.
        PublishListenerWrapper wrapper = new PublishListenerWrapper(
                new MessagesSession(context, new MessagesOptions()), callback, callback);
        assertTrue(transact(wrapper, PUBLISH, 1, Parcel.obtain()));
        assertEquals(Arrays.asList("expired"), heard);
        assertFalse(transact(wrapper, PUBLISH, 2, Parcel.obtain()));
    }

    @Test
    public void theServiceStatusCompletesTheTaskOrFailsItWithTheStatus() throws Exception {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        Parcel success = Parcel.obtain();
        // Code 1 carrying a success status completes the task. Code 1 carrying status 13 fails the
        // task with an ApiException holding 13.
        ParcelCodec.writeParcelable(success, Status.RESULT_SUCCESS);
        assertTrue(transact(new StatusCallback(resultOf(done)), CALLBACK, 1, success));
        assertTrue(done.getTask().isSuccessful());

        TaskCompletionSource<Void> refused = new TaskCompletionSource<>();
        Parcel failure = Parcel.obtain();
        ParcelCodec.writeParcelable(failure, new Status(13, "refused"));
        assertTrue(transact(new StatusCallback(resultOf(refused)), CALLBACK, 1, failure));
        Task<Void> task = refused.getTask();
        assertEquals(13, ((ApiException) task.getException()).getStatusCode());
        // This reuses the holder of an already failed task, and only the handled flag for code 2
        // is checked.
        assertFalse(transact(new StatusCallback(resultOf(refused)), CALLBACK, 2, Parcel.obtain()));
    }

    @Test
    public void stopPublishGoesUnderCode9AndItsFieldsReadBackSkippingUnknownOnes() throws Exception {
        List<Object> received = new ArrayList<>();
        // Records each transaction's code and decodes its body as a StopPublishRequest instead of
        // answering.
        BaseStub service = new BaseStub("com.google.android.gms.nearby.messages.internal.INearbyMessagesService") {
            @Override
            protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                received.add(code);
                received.add(ParcelCodec.createParcelable(data, StopPublishRequest.CREATOR));
                return true;
            }
        };
        // The stub is a local Binder, so the proxy's transact reaches dispatchTransaction on this
        // thread before stopPublish returns.
        new NearbyMessagesServiceProxy(service).stopPublish(new StopPublishRequest(1, new ClientAppContext(), 7));
        assertEquals(9, received.get(0));
        StopPublishRequest request = (StopPublishRequest) received.get(1);
        assertEquals(1, request.versionCode);
        assertTrue(request.clientAppContext != null);
        assertEquals(7, request.sessionId);

        Parcel parcel = Parcel.obtain();
        // Fields are written out of id order: id 3 holds 30, id 9 holds an unknown string, and id
        // 1 holds 10. Reading them back puts 10 in versionCode and 30 in minVersion, skips id 9,
        // and leaves version, which was never written, at 0.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 3, 30);
        SafeParcelWriter.writeString(parcel, 9, "unknown", false);
        SafeParcelWriter.writeInt(parcel, 1, 10);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Rewinds so the creator reads from the header written at the start.
        parcel.setDataPosition(0);
        RequestVersion version = RequestVersion.CREATOR.createFromParcel(parcel);
        assertEquals(10, version.versionCode);
        assertEquals(0, version.version);
        assertEquals(30, version.minVersion);
    }

    @Test
    public void aKeyGetsOneWrapperAndOnlyARegisteredKeyReachesTheService() throws Exception {
        MessagesClient client = client();
        MessagesSession session = new MessagesSession(context, new MessagesOptions());
        ListenerHolder<MessageListener> listener = ListenerHolders.createListenerHolder(
                new MessageListener() {
                }, Looper.getMainLooper(), "listener");

        TaskCompletionSource<Void> nothingToEnd = new TaskCompletionSource<>();
        // The listener was never subscribed, so unsubscribing completes at once with success even
        // though the client has no service.
        new UnsubscribeOperation(listener).execute(client, resultOf(nothingToEnd));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nothingToEnd.getTask().isSuccessful());

        SubscribeOperation subscribe = new SubscribeOperation(session, listener, null, SubscribeOptions.DEFAULT);
        MessageListenerWrapper first = null;
        // Both attempts throw, and the registry returns the same wrapper each time, so a listener
        // key gets one wrapper however often it is subscribed.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                // Not connected to a service: the request can't be sent, but the wrapper is stored.
                subscribe.execute(client, resultOf(new TaskCompletionSource<>()));
                fail("sent without a service");
            } catch (IllegalStateException expected) {
                MessageListenerWrapper wrapper = client.registry.get(listener.getListenerKey());
                if (first == null) {
                    first = wrapper;
                }
                assertSame(first, wrapper);
            }
        }
        try {
            // A registered key does go on to the service, which throws here, and its wrapper stays
            // in the registry.
            new UnsubscribeOperation(listener).execute(client, resultOf(new TaskCompletionSource<>()));
            fail("sent without a service");
        } catch (IllegalStateException expected) {
            assertSame(first, client.registry.get(listener.getListenerKey()));
        }
        // A key that was never subscribed has no wrapper.
        assertNull(client.registry.get(ListenerHolders.createListenerKey(new Object(), "other")));
    }
}
