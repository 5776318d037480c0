/*
 * Turns the nearby-explore JSON response into entity objects, then into display items.
 * parseDiscovery reads the top-level object, and parseFeeds splits its "feeds" object into banner,
 * ad, small, big and photo sections. Each section parser keeps the entries that BaseFeed.fromJSON
 * returns non-null. The ToItems mappers then keep only the feed subtype each item kind expects, so
 * other subtypes in a section are dropped. A null section maps to an empty item list rather than
 * an error.
 */
package com.bralefen.nearby.explore

import com.bralefen.bean.ActivityBannerFeed
import com.bralefen.bean.feed.ActivityInfo
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.nearby.explore.entity.NearbyAd
import com.bralefen.nearby.explore.entity.NearbyBig
import com.bralefen.nearby.explore.entity.NearbyDiscoveryEntity
import com.bralefen.nearby.explore.entity.NearbyFeedsEntity
import com.bralefen.nearby.explore.entity.NearbyPhoto
import com.bralefen.nearby.explore.entity.NearbySmall
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only refresh and offset are carried over into the service parameter.
 */
fun NearbyExploreParam.asService(): NearbyExploreService.Param {
    return NearbyExploreService.Param(
        refresh =  this.refresh,
        offset = this.offset
    )
}

fun flattenItems(item: List<SealedNearbyExploreItem>): ArrayList<String> {
    // Author ids from every item are concatenated in item order, and duplicates are kept.
    return item.map { it.getAuthorIds() }.flatten() as ArrayList<String>
}

fun adsToItems(ad: NearbyAd?): List<SealedNearbyExploreItem.Ads> {
    return ad?.feeds?.asSequence()
        ?.filterIsInstance<ActivityInfo>()
        ?.map {
            // A missing background or url becomes an empty string, so each Ads item holds non-null
            // text.
            SealedNearbyExploreItem.Ads(it.background ?: "", it.url ?: "")
        }?.toList() ?: emptyList()
}

fun liveBigToItems(
    big: NearbyBig?,
    myCity: String,
    showCity: Boolean
): List<SealedNearbyExploreItem.LiveBig> {
    return big?.feeds?.asSequence()
        ?.filterIsInstance<LiveFeed>()
        ?.map {
            // Every LiveBig item gets the same myCity, while showCity travels inside the wrapped
            // NearbyLive.
            SealedNearbyExploreItem.LiveBig(
                nearbyLive = SealedNearbyExploreItem.NearbyLive(it, showCity),
                myCity = myCity,
            )
        }?.toList() ?: emptyList()
}

fun pictureToItems(
    photo: NearbyPhoto?, showCity: Boolean
): List<SealedNearbyExploreItem.Picture> {
    return photo?.feeds?.asSequence()
        ?.filterIsInstance<ImageFeed>()
        ?.map { SealedNearbyExploreItem.Picture(it, showCity) }?.toList() ?: emptyList()
}

fun liveSmallToItems(
    small: NearbySmall?, showCity: Boolean
): List<SealedNearbyExploreItem.LiveSmall> {
    return small?.feeds?.asSequence()
        ?.filterIsInstance<LiveFeed>()
        ?.map { SealedNearbyExploreItem.LiveSmall(SealedNearbyExploreItem.NearbyLive(it, showCity)) }
        ?.toList() ?: emptyList()
}

fun parseAd(json: JSONObject?): NearbyAd {
    val ad = NearbyAd()
    val list: MutableList<BaseFeed> = mutableListOf()
    // optJSONArray gives null for a missing or non-array "feeds", which leaves the list empty. An
    // entry that is not an object reaches fromJSON as null, and any null result is skipped.
    json?.optJSONArray("feeds")?.let {
        for (i in 0 until it.length()) {
            val obj = it.optJSONObject(i)
            val feed = BaseFeed.fromJSON(obj)
            feed?.let { o -> list.add(o) }
        }
    }
    ad.feeds = list
    return ad
}

fun parseBanner(json: JSONObject?): ActivityBannerFeed? {
    return ActivityBannerFeed.fromJSON(json)
}

/**
 * Same collection loop as parseAd, stored on a NearbyBig.
 */
fun parseBig(json: JSONObject?): NearbyBig {
    val big = NearbyBig()
    val list: MutableList<BaseFeed> = mutableListOf()
    json?.optJSONArray("feeds")?.let {
        for (i in 0 until it.length()) {
            val obj = it.optJSONObject(i)
            val feed = BaseFeed.fromJSON(obj)
            feed?.let { o -> list.add(o) }
        }
    }
    big.feeds = list
    return big
}

fun parseStringList(array: JSONArray?): List<String> {
    // A null array yields an empty list, not null.
    if (array == null) return emptyList()
    val list = mutableListOf<String>()
    for (i in 0 until array.length()) {
        // optString returns the text form of non-string elements, and empty strings are skipped.
        val item = array.optString(i)
        if (!item.isNullOrEmpty()) {
            list.add(item)
        }
    }
    return list
}

fun parseDiscovery(jsonObject: JSONObject): NearbyDiscoveryEntity {
    val result = NearbyDiscoveryEntity()
    result.layout = parseStringList(jsonObject.optJSONArray("layout"))
    // title and offset fall back to an empty string when absent.
    result.title = jsonObject.optString("title","")
    result.feeds = parseFeeds(jsonObject.optJSONObject("feeds"))
    result.offset = jsonObject.optString("offset","")
    return result
}

fun parseFeeds(json: JSONObject?): NearbyFeedsEntity {
    val feeds = NearbyFeedsEntity()
    // A section is assigned only when its key holds a JSON object, so a null json or a missing key
    // leaves that field at its default in the new entity.
    json?.let {e ->
        feeds.banner = e.optJSONObject("banner")?.let { j -> parseBanner(j) }
        feeds.ad = e.optJSONObject("ad")?.let { j -> parseAd(j) }
        feeds.small = e.optJSONObject("small")?.let { j -> parseSmall(j) }
        feeds.big = e.optJSONObject("big")?.let { j -> parseBig(j) }
        feeds.photo = e.optJSONObject("photo")?.let { j -> parsePhoto(j) }
    }
    return feeds
}


/**
 * Same collection loop as parseAd, stored on a NearbyPhoto.
 */
fun parsePhoto(json: JSONObject?): NearbyPhoto {
    val photo = NearbyPhoto()
    val list: MutableList<BaseFeed> = mutableListOf()
    json?.optJSONArray("feeds")?.let {
        for (i in 0 until it.length()) {
            val obj = it.optJSONObject(i)
            val feed = BaseFeed.fromJSON(obj)
            feed?.let { o -> list.add(o) }
        }
    }
    photo.feeds = list
    return photo
}

/**
 * Same collection loop as parseAd, and it also reads the "more" flag.
 */
fun parseSmall(json: JSONObject?): NearbySmall {
    val small = NearbySmall()
    val list: MutableList<BaseFeed> = mutableListOf()
    json?.optJSONArray("feeds")?.let {
        for (i in 0 until it.length()) {
            val obj = it.optJSONObject(i)
            val feed = BaseFeed.fromJSON(obj)
            feed?.let { o -> list.add(o) }
        }
    }
    small.feeds = list
    // more is false when the key is missing or json itself is null.
    small.more = json?.optBoolean("more", false) ?: false
    return small
}
