// Stand-in for Google Nearby Messages' PublishOptions (com.google.android.gms:play-services-nearby),
// which no registry serves here: the strategy and callback of one publication.
package com.google.android.gms.nearby.messages;

public final class PublishOptions {
    public static final PublishOptions DEFAULT = new Builder().build();

    private final Strategy strategy;
    private final PublishCallback callback;

    private PublishOptions(Strategy strategy, PublishCallback callback) {
        this.strategy = strategy;
        this.callback = callback;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public PublishCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private Strategy strategy = Strategy.DEFAULT;
        private PublishCallback callback;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setCallback(PublishCallback callback) {
            this.callback = callback;
            return this;
        }

        public PublishOptions build() {
            return new PublishOptions(strategy, callback);
        }
    }
}
