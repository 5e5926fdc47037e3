// Stand-in for Firebase's FirebaseRemoteConfigSettings: the fetch timeout and minimum fetch
// interval, kept by FirebaseRemoteConfig (the local-file fetch has no use for them).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private final long fetchTimeoutSeconds;
    private final long minimumFetchIntervalSeconds;

    private FirebaseRemoteConfigSettings(Builder b) {
        fetchTimeoutSeconds = b.fetchTimeoutSeconds;
        minimumFetchIntervalSeconds = b.minimumFetchIntervalSeconds;
    }

    public static final class Builder {
        private long fetchTimeoutSeconds;
        private long minimumFetchIntervalSeconds;

        public Builder setFetchTimeoutInSeconds(long seconds) {
            fetchTimeoutSeconds = seconds;
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
