/*
 * Robolectric shadow of GraphRequest. executeAsync adds the real request to a static list and then
 * runs the SDK's own executeAsync through a direct reflector, so the request is still sent. Tests
 * read the list to inspect paths and parameters, or to call a request's callback themselves.
 */
package com.cocos.game;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each Graph request that the app sends; the SDK then sends it, and here it fails, as
 * Facebook's servers cannot be reached. A test answers a recorded request as the SDK would.
 */
@Implements(GraphRequest.class)
public class FacebookGraph {
    /**
     * Static and never cleared here; FacebookTest clears it before each test.
     */
    static final List<GraphRequest> sent = new ArrayList<>();

    @RealObject
    private GraphRequest request;

    @Implementation
    protected GraphRequestAsyncTask executeAsync() {
        sent.add(request);
        // The @Direct reflector calls the real method instead of re-entering this shadow, which
        // would recurse without end.
        return reflector(Requests.class, request).executeAsync();
    }

    @ForType(GraphRequest.class)
    interface Requests {
        @Direct
        GraphRequestAsyncTask executeAsync();
    }
}
