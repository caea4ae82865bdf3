// Stand-in for Google Nearby Messages' Strategy (com.google.android.gms:play-services-nearby), which no
// registry serves here. Of its settings only the time to live acts in this process (an expired
// publication or subscription ends and its callback is told); distance and discovery mode are kept.
package com.google.android.gms.nearby.messages;

/**
 * Holds the settings a Builder collects. Unlike the library's Strategy, which also offers a
 * BLE_ONLY preset, this stub has DEFAULT as its only preset.
 */
public class Strategy {
    public static final int TTL_SECONDS_DEFAULT = 300;
    public static final int TTL_SECONDS_MAX = 86400;
    public static final int TTL_SECONDS_INFINITE = Integer.MAX_VALUE;
    public static final int DISTANCE_TYPE_DEFAULT = 0;
    public static final int DISTANCE_TYPE_EARSHOT = 1;
    public static final int DISCOVERY_MODE_BROADCAST = 1;
    public static final int DISCOVERY_MODE_SCAN = 2;
    public static final int DISCOVERY_MODE_DEFAULT = DISCOVERY_MODE_BROADCAST | DISCOVERY_MODE_SCAN;

    public static final Strategy DEFAULT = new Builder().build();

    private final int ttlSeconds;
    private final int distanceType;
    private final int discoveryMode;

    private Strategy(int ttlSeconds, int distanceType, int discoveryMode) {
        this.ttlSeconds = ttlSeconds;
        this.distanceType = distanceType;
        this.discoveryMode = discoveryMode;
    }

    public int getTtlSeconds() {
        return ttlSeconds;
    }

    public static class Builder {
        private int ttlSeconds = TTL_SECONDS_DEFAULT;
        private int distanceType = DISTANCE_TYPE_DEFAULT;
        private int discoveryMode = DISCOVERY_MODE_DEFAULT;

        public Builder setTtlSeconds(int ttlSeconds) {
            if (ttlSeconds != TTL_SECONDS_INFINITE && (ttlSeconds <= 0 || ttlSeconds > TTL_SECONDS_MAX)) {
                throw new IllegalArgumentException("ttlSeconds(" + ttlSeconds + ") must either be TTL_SECONDS_INFINITE, or it must be between 1 and TTL_SECONDS_MAX(" + TTL_SECONDS_MAX + ") inclusive");
            }
            this.ttlSeconds = ttlSeconds;
            return this;
        }

        public Builder setDistanceType(int distanceType) {
            this.distanceType = distanceType;
            return this;
        }

        public Builder setDiscoveryMode(int discoveryMode) {
            this.discoveryMode = discoveryMode;
            return this;
        }

        public Strategy build() {
            return new Strategy(ttlSeconds, distanceType, discoveryMode);
        }
    }
}
