/*
 * Checks the settings of VungleJsonConfig and the behaviour of VungleProxySelector. The selector
 * answers with the list from the system default selector and falls back to a single NO_PROXY when
 * that selector throws or is null. Tests install fakes built by systemSelector through
 * ProxySelector.setDefault. The @After step puts back the default captured when the class loaded,
 * so later tests in the JVM see the real one.
 */
package com.vungle.ads.internal.network;

import static org.junit.Assert.*;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonConfiguration;
import kotlinx.serialization.json.JsonKt;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public class VungleNetworkTest {
    private static final URI ADS = URI.create("https://ads.example/config");
    /**
     * Captured once at class load, before any test swaps the default.
     */
    private static final ProxySelector SYSTEM = ProxySelector.getDefault();

    @After
    public void restoreSystemSelector() {
        ProxySelector.setDefault(SYSTEM);
    }

    @Test
    public void jsonConfigurationHasItsThreeSettings() {
        // VungleJsonConfig.INSTANCE is applied as the builder action on top of Json.Default's
        // settings, so the resulting configuration shows what it sets.
        Json json = JsonKt.Json(Json.Default, VungleJsonConfig.INSTANCE);
        JsonConfiguration configuration = json.getConfiguration();
        assertTrue(configuration.getIgnoreUnknownKeys());
        assertTrue(configuration.getEncodeDefaults());
        assertFalse(configuration.getExplicitNulls());
    }

    /**
     * A null answer makes select throw, imitating a system selector that cannot answer.
     * connectFailed always throws, so the code calling it must contain the exception.
     */
    private static ProxySelector systemSelector(List<Proxy> answer) {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (answer == null) {
                    throw new IllegalStateException("no proxy configuration");
                }
                return answer;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                throw new IllegalStateException("no proxy configuration");
            }
        };
    }

    @Test
    public void proxyChoice() {
        List<Proxy> system = List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.example", 8080)));
        ProxySelector.setDefault(systemSelector(system));
        assertEquals(system, new VungleProxySelector().select(ADS));

        // A default that throws and a default that is null both give NO_PROXY.
        ProxySelector.setDefault(systemSelector(null));
        assertEquals(List.of(Proxy.NO_PROXY), new VungleProxySelector().select(ADS));

        ProxySelector.setDefault(null);
        assertEquals(List.of(Proxy.NO_PROXY), new VungleProxySelector().select(ADS));
    }

    @Test
    public void connectFailedNeverThrows() {
        SocketAddress address = InetSocketAddress.createUnresolved("ads.example", 443);
        ProxySelector.setDefault(systemSelector(null));
        new VungleProxySelector().connectFailed(ADS, address, new IOException("refused"));
        ProxySelector.setDefault(null);
        new VungleProxySelector().connectFailed(ADS, address, new IOException("refused"));
    }
}
