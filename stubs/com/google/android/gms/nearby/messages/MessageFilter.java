// Stand-in for Google Nearby Messages' MessageFilter (com.google.android.gms:play-services-nearby),
// which no registry serves here. The app only uses INCLUDE_ALL_MY_TYPES, which lets every message of
// the app through.
package com.google.android.gms.nearby.messages;

public class MessageFilter {
    public static final MessageFilter INCLUDE_ALL_MY_TYPES = new MessageFilter();

    private MessageFilter() {
    }

    boolean matches(Message message) {
        return true;
    }
}
