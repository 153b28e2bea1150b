/*
 * Parses the ad JSON into a tree of models. KNAdInfo holds the ids, the price, the pack and the
 * track lists; KNPackInfo holds the encoded page model and the video, down to the CDN URL. Each
 * class fills its own fields in parseJson and builds nested objects through optModel and
 * optModels, so an absent key leaves its field null.
 */
package com.kwai.network.framework.adCommon.model

import com.kwai.network.core.IJsonParse
import org.json.JSONObject

class KNAdInfo : IJsonParse {
    var creativeId: String? = null
    var price: String? = null
    var sourceId: String? = null
    var knPackInfo: KNPackInfo? = null
    var adTrackInfo: List<AdTrackInfo>? = null

    override fun parseJson(json: JSONObject) {
        // The null fallback gives null for a missing key instead of a default string.
        creativeId = json.optString("creativeId", null)
        price = json.optString("price", null)
        sourceId = json.optString("sourceId", null)
        knPackInfo = json.optModel("knPackInfo") { KNPackInfo() }
        // Array entries that are not objects are dropped rather than parsed.
        adTrackInfo = json.optModels("adTrackInfo") { AdTrackInfo() }
    }
}

/** The ad's encoded page model and its video. */
class KNPackInfo : IJsonParse {
    var riaidBase64Str: String? = null
    var videoInfo: VideoInfo? = null

    override fun parseJson(json: JSONObject) {
        riaidBase64Str = json.optString("riaidBase64Str", null)
        videoInfo = json.optModel("videoInfo") { VideoInfo() }
    }
}

class VideoInfo : IJsonParse {
    var cdn: CdnInfo? = null

    override fun parseJson(json: JSONObject) {
        cdn = json.optModel("cdn") { CdnInfo() }
    }
}

class CdnInfo : IJsonParse {
    var url: String? = null

    override fun parseJson(json: JSONObject) {
        url = json.optString("url", null)
    }
}

/** The track URLs to request when an action of actionType happens. */
class AdTrackInfo : IJsonParse {
    /**
     * actionType is 0 when the key is absent.
     */
    var actionType = 0
    var adTrackUrl: List<AdTrackUrl> = emptyList()

    override fun parseJson(json: JSONObject) {
        actionType = json.optInt("actionType")
        // orEmpty keeps adTrackUrl non-null when the array is missing.
        adTrackUrl = json.optModels("adTrackUrl") { AdTrackUrl() }.orEmpty()
    }
}

class AdTrackUrl : IJsonParse {
    var url = ""

    override fun parseJson(json: JSONObject) {
        // Without a fallback, optString never returns null, so url stays non-null.
        url = json.optString("url")
    }
}
