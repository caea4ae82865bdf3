/*
 * Exposes a native codec for protocol messages: the static encode and decode methods pass byte
 * arrays to native code in the bt_proto library, which is loaded once when CppProxy is
 * initialized. Each CppProxy instance wraps a nonzero native handle that nativeDestroy releases at
 * most once, through an explicit destroy call or from finalize.
 */
package com.daldedex.novid.generated;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native encoding and decoding of protocol messages.
 */
public interface NovidBtProtoV2 {
    final class CppProxy implements NovidBtProtoV2 {
        static {
            // The codec's JNI library (src/main/c), loaded before the first encode or decode.
            System.loadLibrary("bt_proto");
        }

        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // getAndSet flips the flag atomically, so only the first of any repeated or concurrent
            // calls frees the handle.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed)
                nativeDestroy(this.nativeRef);
        }

        @Override
        public void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native byte[] encode(byte[] messageBytes);

        public static native byte[] decode(byte[] messageBytes);

        private native void nativeDestroy(long nativeRef);
    }

}
