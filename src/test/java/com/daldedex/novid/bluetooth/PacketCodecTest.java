/*
 * Checks the 20-byte packet codec in BtProtocolHandler. Random packets survive an encode and
 * decode round trip, and each one encodes to bytes unlike its plaintext. A single changed input
 * byte alters most of the output. Lengths other than 20 are refused with BadPacketFormat.
 */
package com.daldedex.novid.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import app.bluetooth.protocol.BtProtocolHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packet codec: the native library behind NovidBtProtoV2, reached through BtProtocolHandler. */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {
    /**
     * Shared by both tests and built with null; only its encrypt and decrypt methods are exercised
     * here.
     */
    private final BtProtocolHandler handler = new BtProtocolHandler(null);

    @Test
    public void decodeUndoesEncodeOnTwentyBytes() {
        // Seed 7 gives the same 50 packets on every run, so a failure reproduces.
        Random random = new Random(7);
        for (int i = 0; i < 50; i++) {
            byte[] plain = new byte[20];
            random.nextBytes(plain);
            // Passing a copy keeps plain holding the original bytes for the two comparisons below,
            // even if encryption writes into its argument.
            byte[] encoded = handler.encryptPacket(plain.clone());
            assertEquals(20, encoded.length);
            assertFalse(Arrays.equals(plain, encoded));
            assertArrayEquals(plain, handler.decryptPacket(encoded));
        }
        // One changed plain byte changes the whole packet, not just its own byte.
        byte[] a = handler.encryptPacket(new byte[20]);
        byte[] one = new byte[20];
        one[19] = 1;
        byte[] b = handler.encryptPacket(one);
        int same = 0;
        for (int i = 0; i < 20; i++) {
            if (a[i] == b[i]) same++;
        }
        // At most 4 of 20 bytes may match; a codec that changed only byte 19 would leave 19 equal
        // and fail.
        assertTrue(same < 5);
    }

    @Test
    public void packetsOfAnotherLengthAreRefused() {
        // Lengths 19 and 21 sit on either side of the only accepted length, 20.
        assertThrows(Exceptions.BadPacketFormat.class, () -> handler.encryptPacket(new byte[19]));
        assertThrows(Exceptions.BadPacketFormat.class, () -> handler.decryptPacket(new byte[21]));
    }
}
