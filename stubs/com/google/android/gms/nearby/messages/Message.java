// Stand-in for Google Nearby Messages' Message (com.google.android.gms:play-services-nearby), which no
// registry serves here: the bytes one device publishes to the others.
package com.google.android.gms.nearby.messages;

import java.util.Arrays;

public class Message {
    private final byte[] content;

    public Message(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Message && Arrays.equals(content, ((Message) other).content);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(content);
    }
}
