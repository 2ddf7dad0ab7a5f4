package com.vungle.ads.internal.network

import kotlinx.serialization.json.d_2

/**
 * Usable directly wherever a (d_2) -> Unit configuration block is expected.
 */
internal object VungleJsonConfig : (d_2) -> Unit {
    override fun invoke(json: d_2) {
        return json.run {
            f(true)
            d(true)
            e(false)
        }
    }
}
