package com.google.android.exoplayer2.tvonlineplus.leanback.model

import com.google.gson.JsonElement

/**
 * Gson models of a list: [{"name": category, "lista": [{"name", "icono", "uri", "drm_scheme",
 * "drm_license_uri", "headers": {..}}]}]. uri and drm_license_uri stay encrypted as served.
 */
class DataModelEx {
    class Country(var name: String? = null, var lista: List<ProgramDetail> = emptyList()) {
        class ProgramDetail(
            var name: String? = null,
            var icono: String? = null,
            var uri: String? = null,
            var drm_scheme: String? = null,
            var drm_license_uri: String? = null,
            var headers: JsonElement? = null
        )
    }
}
