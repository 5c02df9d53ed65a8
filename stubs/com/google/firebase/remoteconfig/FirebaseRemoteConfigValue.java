// Stand-in for Firebase Remote Config: one activated value.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
