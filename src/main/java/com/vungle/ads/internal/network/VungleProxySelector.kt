/*
 * Delegates proxy lookup and failure reports to the JVM's default ProxySelector, catching any
 * exception so a direct connection is used instead of failing.
 */
package com.vungle.ads.internal.network

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

internal class VungleProxySelector internal constructor() : ProxySelector() {
    override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {
        try {
            getDefault().connectFailed(uri, address, e)

        } catch (e1: Exception) {
            // swallow
        }
    }
    override fun select(uri: URI): List<Proxy> {
        return try {
            // A missing default selector also falls back to a direct connection with no proxy.
            getDefault()?.select(uri) ?: listOf(Proxy.NO_PROXY)
        } catch (e: Exception) {
            listOf(Proxy.NO_PROXY)
        }
    }
}
