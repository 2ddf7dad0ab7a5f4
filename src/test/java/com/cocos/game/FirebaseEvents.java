/*
 * Shadow of FirebaseAnalytics.logEvent that keeps each event name and its bundle in two parallel
 * static lists, in call order.
 */
package com.cocos.game;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each event that the app hands to Firebase Analytics, whose own pipeline keeps events
 * to itself here (no Play services, no upload).
 */
@Implements(FirebaseAnalytics.class)
public class FirebaseEvents {
    static final List<String> names = new ArrayList<>();
    static final List<Bundle> params = new ArrayList<>();

    /**
     * Replaces the real method, so the SDK's own pipeline never sees the event.
     */
    @Implementation
    protected void logEvent(String name, Bundle bundle) {
        names.add(name);
        params.add(bundle);
    }
}
