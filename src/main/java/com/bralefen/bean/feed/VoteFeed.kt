/*
 * Poll entry in a feed. parseSubJSON reads images, options and vote settings from the feed object,
 * getOptionIndexById maps an option id to its list position, and the class parcels its own fields
 * after those of BaseFocusFeed. fromJson builds a feed only when the input has a feed object, and
 * passes both the outer object and that feed object to parseJSON. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

class VoteFeed : BaseFocusFeed {

    var vote_images: List<Image>? = null
    var multi: Int? = 1
    var endtime: Long? = 0
    var optionnum: Int? = 0
    var people: Int? = 0
    var canvote: Boolean? = false
    var options: MutableList<VoteOption>? = null
    var isShowMore: Boolean? = false

    /**
     * Runs in every constructor after the superclass constructor, so type is 16 even on instances
     * rebuilt from a Parcel.
     */
    init {
        type = 16;
    }

    constructor() : super()

    override fun parseSubJSON(jsonObject: JSONObject?, feedObject: JSONObject?) {
        var jsonArray: JSONArray? = feedObject?.optJSONArray("vote_images")
        // A missing or empty array leaves vote_images unchanged, and any item for which
        // Image.fromJSON returns null is dropped.
        if (jsonArray != null && jsonArray.length() > 0) {
            val list = ArrayList<Image>();
            var item: Image?
            for (i in 0..(jsonArray.length() - 1)) {
                item = Image.fromJSON(jsonArray.optJSONObject(i));
                if (item != null) {
                    list.add(item)
                }
            }
            vote_images = list;
        }
        jsonArray = feedObject?.optJSONArray("options")
        if (jsonArray != null && jsonArray.length() > 0) {
            val list = ArrayList<VoteOption>();
            var item: VoteOption?
            for (i in 0..(jsonArray.length() - 1)) {
                item = VoteOption.fromJson(jsonArray.optJSONObject(i))
                if (item != null) {
                    list.add(item)
                }
            }
            options = list
        }
        // Missing keys give 0 or false from the opt calls, while a null feedObject makes each of
        // these fields null.
        multi = feedObject?.optInt("multi")
        endtime = feedObject?.optLong("endtime")
        optionnum = feedObject?.optInt("optionnum")
        canvote = feedObject?.optBoolean("canvote")


        people = feedObject?.optInt("people")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeTypedList(vote_images)
        parcel.writeTypedList(options)
        parcel.writeValue(multi)
        parcel.writeValue(endtime)
        parcel.writeValue(optionnum)
        parcel.writeValue(people)
        parcel.writeValue(canvote)
        parcel.writeValue(isShowMore)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns the first position whose option id equals id, or -1 when options is null or nothing
     * matches. For option ids [3, 7] and id 7, it returns 1.
     */
    fun getOptionIndexById(id: Int): Int {
        if (options == null) {
            return -1;
        }
        options!!.forEachIndexed { index, item ->
            if (item.id != null && id == item.id) {
                return index;
            }
        }
        return -1;
    }

    companion object {

        fun fromJson(obj: JSONObject?): VoteFeed? {
            obj ?: return null;
            var feed: VoteFeed? = null;
            val feedObj: JSONObject? = obj.optJSONObject("feed")
            if (feedObj != null) {
                feed = VoteFeed()
                feed.parseJSON(obj, feedObj)
            }
            return feed;
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<VoteFeed> {
            // The leading int is the type, written ahead of the base fields by BaseFeed.
            override fun createFromParcel(parcel: Parcel) = VoteFeed(parcel, parcel.readInt())

            override fun newArray(size: Int): Array<VoteFeed?> = arrayOfNulls(size)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    constructor(p: Parcel, data: Int) : this(p)

    constructor(parcel: Parcel) : super(parcel) {
        vote_images = parcel.createTypedArrayList(Image.CREATOR)
        options = parcel.createTypedArrayList(VoteOption.CREATOR)
        // readValue followed by as? gives back null when null was written, so the nullable fields
        // round-trip.
        multi = parcel.readValue(Int::class.java.classLoader) as? Int
        endtime = parcel.readValue(Long::class.java.classLoader) as? Long
        optionnum = parcel.readValue(Int::class.java.classLoader) as? Int
        people = parcel.readValue(Int::class.java.classLoader) as? Int
        canvote = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isShowMore = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

}
