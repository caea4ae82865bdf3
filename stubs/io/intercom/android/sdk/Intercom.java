// Stand-in for the Intercom SDK (io.intercom.android:intercom-sdk), which no registry serves here.
// Intercom.client() is the process' one client; it keeps, in memory, what the app sends: the
// registered user id, the merged user attributes, every update, and how often the messenger was
// asked for, so tests can read them. Nothing is sent and no messenger screen exists here.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    /** The user id of the last registerIdentifiedUser, or null. */
    public volatile String registeredUserId;
    /** Every attribute sent so far, the last value of each name winning. */
    public final Map<String, Object> userAttributes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every UserAttributes sent by updateUser, oldest first. */
    public final List<UserAttributes> userUpdates = Collections.synchronizedList(new ArrayList<>());
    /** How many times displayMessenger() was called. */
    public volatile int messengerDisplayCount;

    private Intercom() {
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        registeredUserId = registration.getUserId();
        if (registration.getAttributes() != null) {
            userAttributes.putAll(registration.getAttributes().toMap());
        }
    }

    public void updateUser(UserAttributes attributes) {
        userUpdates.add(attributes);
        userAttributes.putAll(attributes.toMap());
    }

    public void displayMessenger() {
        messengerDisplayCount++;
    }
}
