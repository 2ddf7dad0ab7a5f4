package com.vungle.ads.internal.network

import kotlinx.serialization.json.JsonBuilder

/**
 * Usable directly wherever a (JsonBuilder) -> Unit configuration block is expected.
 */
internal object VungleJsonConfig : (JsonBuilder) -> Unit {
    override fun invoke(json: JsonBuilder) {
        return json.run {
            ignoreUnknownKeys = true
            encodeDefaults = true
            explicitNulls = false
        }
    }
}
