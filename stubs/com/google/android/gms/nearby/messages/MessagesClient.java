// Stand-in for Google Nearby Messages' MessagesClient (com.google.android.gms:play-services-nearby),
// which no registry serves here. There is no radio: all clients of the process share one message
// board, and the Context a client is made with stands for its device. publish() hands the message
// to the MessageListener of every subscription of another device (and a new subscription finds
// every message other devices have published), as a device never finds its own messages;
// unpublish() tells them it is lost. A
// publication or subscription whose strategy's time to live runs out ends, and its callback's
// onExpired() is called on the main thread. Every call answers with an already completed Task.
package com.google.android.gms.nearby.messages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessagesClient {
    private static final Object LOCK = new Object();
    private static final Map<Message, Publication> PUBLISHED = new LinkedHashMap<>();
    private static final Map<MessageListener, Subscription> SUBSCRIBED = new LinkedHashMap<>();

    /** The device this client publishes and subscribes for. */
    private final Context device;

    public MessagesClient(Context context) {
        this.device = context;
    }

    public Task<Void> publish(Message message) {
        return publish(message, PublishOptions.DEFAULT);
    }

    public Task<Void> publish(final Message message, PublishOptions options) {
        final Publication publication = new Publication(device, options.getCallback());
        final List<MessageListener> finders = new ArrayList<>();
        synchronized (LOCK) {
            Publication previous = PUBLISHED.put(message, publication);
            if (previous != null) {
                previous.cancel();
            }
            for (Map.Entry<MessageListener, Subscription> entry : SUBSCRIBED.entrySet()) {
                if (entry.getValue().hears(message, device)) {
                    finders.add(entry.getKey());
                }
            }
        }
        publication.expireAfter(options.getStrategy(), new Runnable() {
            @Override
            public void run() {
                if (removePublication(message, publication)) {
                    if (publication.callback != null) {
                        publication.callback.onExpired();
                    }
                }
            }
        });
        for (MessageListener listener : finders) {
            listener.onFound(message);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unpublish(Message message) {
        Publication publication;
        synchronized (LOCK) {
            publication = PUBLISHED.get(message);
        }
        if (publication != null) {
            removePublication(message, publication);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> subscribe(MessageListener listener) {
        return subscribe(listener, SubscribeOptions.DEFAULT);
    }

    public Task<Void> subscribe(final MessageListener listener, SubscribeOptions options) {
        final Subscription subscription = new Subscription(device, options.getFilter(), options.getCallback());
        final List<Message> found = new ArrayList<>();
        synchronized (LOCK) {
            Subscription previous = SUBSCRIBED.put(listener, subscription);
            if (previous != null) {
                previous.cancel();
            }
            for (Map.Entry<Message, Publication> entry : PUBLISHED.entrySet()) {
                if (subscription.hears(entry.getKey(), entry.getValue().device)) {
                    found.add(entry.getKey());
                }
            }
        }
        subscription.expireAfter(options.getStrategy(), new Runnable() {
            @Override
            public void run() {
                boolean removed;
                synchronized (LOCK) {
                    removed = SUBSCRIBED.get(listener) == subscription;
                    if (removed) {
                        SUBSCRIBED.remove(listener);
                    }
                }
                if (removed && subscription.callback != null) {
                    subscription.callback.onExpired();
                }
            }
        });
        for (Message message : found) {
            listener.onFound(message);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(MessageListener listener) {
        Subscription subscription;
        synchronized (LOCK) {
            subscription = SUBSCRIBED.remove(listener);
        }
        if (subscription != null) {
            subscription.cancel();
        }
        return Tasks.forResult(null);
    }

    /** Takes the publication off the board and tells every matching subscriber it is lost. */
    private static boolean removePublication(Message message, Publication publication) {
        final List<MessageListener> losers = new ArrayList<>();
        synchronized (LOCK) {
            if (PUBLISHED.get(message) != publication) {
                return false;
            }
            PUBLISHED.remove(message);
            for (Map.Entry<MessageListener, Subscription> entry : SUBSCRIBED.entrySet()) {
                if (entry.getValue().hears(message, publication.device)) {
                    losers.add(entry.getKey());
                }
            }
        }
        publication.cancel();
        for (MessageListener listener : losers) {
            listener.onLost(message);
        }
        return true;
    }

    /** A time to live, counted on the main thread's Handler. */
    private static class Expiry {
        private Handler handler;
        private Runnable onExpired;

        void expireAfter(Strategy strategy, Runnable onExpired) {
            if (strategy.getTtlSeconds() == Strategy.TTL_SECONDS_INFINITE) {
                return;
            }
            this.handler = new Handler(Looper.getMainLooper());
            this.onExpired = onExpired;
            handler.postDelayed(onExpired, strategy.getTtlSeconds() * 1000L);
        }

        void cancel() {
            if (handler != null) {
                handler.removeCallbacks(onExpired);
            }
        }
    }

    private static final class Publication extends Expiry {
        final Context device;
        final PublishCallback callback;

        Publication(Context device, PublishCallback callback) {
            this.device = device;
            this.callback = callback;
        }
    }

    private static final class Subscription extends Expiry {
        final Context device;
        final MessageFilter filter;
        final SubscribeCallback callback;

        Subscription(Context device, MessageFilter filter, SubscribeCallback callback) {
            this.device = device;
            this.filter = filter;
            this.callback = callback;
        }

        /** Whether this subscription finds a message the publisher's device published. */
        boolean hears(Message message, Context publisher) {
            return filter.matches(message) && device != publisher;
        }
    }
}
