// Stand-in for the shrunk name of the JSON configuration builder that the network code imports:
// it forwards each setting to the real kotlinx.serialization JsonBuilder that it wraps.
package kotlinx.serialization.json

import kotlinx.serialization.ExperimentalSerializationApi

class d_2(private val builder: JsonBuilder) {
    fun f(ignoreUnknownKeys: Boolean) {
        builder.ignoreUnknownKeys = ignoreUnknownKeys
    }

    fun d(encodeDefaults: Boolean) {
        builder.encodeDefaults = encodeDefaults
    }

    @OptIn(ExperimentalSerializationApi::class)
    fun e(explicitNulls: Boolean) {
        builder.explicitNulls = explicitNulls
    }
}
