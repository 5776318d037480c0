/*
 * Models the entries of the nearby-explore list as a closed set of subtypes, each reporting
 * through getAuthorIds which author ids it shows. NearbyLive is a plain value holder rather than
 * an entry; LiveBig and LiveSmall wrap it, and Row1With2 and Row2With1 group one LiveBig with two
 * other entries in display order. Composite rows gather their children's author ids and live feeds
 * so a whole row can be handled as one list item. Every class subtype defines equals and hashCode
 * by field values, so two separately built entries with the same fields compare equal, while the
 * Location object is equal only to itself.
 */
package com.bralefen.nearby.explore

import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.LiveFeed

//noinspection SuspiciousIndentation
sealed class SealedNearbyExploreItem {

    /**
     * A single shared instance with no authors; it has no equals override, so it is equal only to
     * itself.
     */
    object Location : SealedNearbyExploreItem() {
        override fun getAuthorIds(): List<String> {
            return listOf()
        }
    }

    /**
     * Holds one live stream's display data; it does not extend SealedNearbyExploreItem, so it only
     * appears inside LiveBig or LiveSmall.
     */
    class NearbyLive(
        val image: String,
        val location: String,
        val relatedId: String,
        val distance: Double,
        val liveTag: String?,
        val showCity: Boolean,
    ) {
        /**
         * Builds from a feed, turning a missing image, location or related id into an empty
         * string, and keeps the feed itself, which the primary constructor leaves null.
         */
        constructor(
            liveFeed: LiveFeed,
            showCity: Boolean,
        ) : this(
            image = liveFeed.image ?: "",
            location = liveFeed.location ?: "",
            relatedId = liveFeed.relateid ?: "",
            distance = liveFeed.distance,
            liveTag = liveFeed.corner_text,
            showCity = showCity,
        ) {
            // This is the only place liveFeed is assigned, so author ids and row feeds are
            // available only for instances built from a LiveFeed.
            this.liveFeed = liveFeed
        }

        var liveFeed: LiveFeed? = null
            private set

        /**
         * Freely writable and left out of equals, hashCode and toString, so changing it never
         * changes equality.
         */
        var label: String? = null

        override fun toString(): String {
            return "NearbyLive(image=$image, location=$location, relatedId=$relatedId, distance=$distance, liveTag=$liveTag, showCity=$showCity)"
        }

        // region equals hashCode

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NearbyLive) return false

            // liveFeed and label are not compared, so two holders built from different feeds with
            // the same displayed fields are equal.
            if (image != other.image) return false
            if (location != other.location) return false
            if (relatedId != other.relatedId) return false
            // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
            // keeps equals consistent with distance.hashCode below.
            if (java.lang.Double.compare(distance, other.distance) != 0) return false
            if (liveTag != other.liveTag) return false
            if (showCity != other.showCity) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines the same fields that equals compares with the usual multiply-by-31 scheme;
            // a null liveTag contributes 0.
            var result = image.hashCode()
            result = 31 * result + location.hashCode()
            result = 31 * result + relatedId.hashCode()
            result = 31 * result + distance.hashCode()
            result = 31 * result + (liveTag?.hashCode() ?: 0)
            result = 31 * result + (if (showCity) 1 else 0)
            return result
        }
        // endregion equals hashCode

    }

    /**
     * Large card for one live stream; myCity travels with it and takes part in equality.
     */
    class LiveBig(
        val nearbyLive: NearbyLive,
        val myCity: String,
    ) : SealedNearbyExploreItem() {

        /**
         * Computed once at construction: one id if the wrapped feed has an authorId, otherwise an
         * empty list, for example when the NearbyLive came from the primary constructor.
         */
        private val authorIdList: List<String> =
            nearbyLive.liveFeed?.authorId?.let { listOf(it) } ?: listOf()

        init {
            nearbyLive.image
            nearbyLive.location
        }

        /**
         * Returns the same list instance on every call.
         */
        override fun getAuthorIds(): List<String> {
            return authorIdList
        }

        override fun toString(): String {
            return "LiveBig(nearbyLive=$nearbyLive, myCity=$myCity)"
        }

        // region equals hashCode

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LiveBig) return false

            if (nearbyLive != other.nearbyLive) return false
            if (myCity != other.myCity) return false

            return true
        }

        override fun hashCode(): Int {
            var result = nearbyLive.hashCode()
            result = 31 * result + myCity.hashCode()
            return result
        }
        // endregion equals hashCode
    }

    /**
     * Small card for one live stream; unlike LiveBig it carries no city, so equality depends only
     * on the wrapped NearbyLive.
     */
    class LiveSmall(
        val nearbyLive: NearbyLive,
    ) : SealedNearbyExploreItem() {

        /**
         * Same rule as LiveBig: zero or one id, fixed when the card is built.
         */
        private val authorIdList: List<String> =
            nearbyLive.liveFeed?.authorId?.let { listOf(it) } ?: listOf()

        init {
            nearbyLive.image
            nearbyLive.location
        }

        override fun getAuthorIds(): List<String> {
            return authorIdList
        }

        override fun toString(): String {
            return "LiveSmall(nearbyLive=$nearbyLive)"
        }

        // region equals hashCode

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LiveSmall) return false

            if (nearbyLive != other.nearbyLive) return false

            return true
        }

        override fun hashCode(): Int {
            // Delegates to NearbyLive, matching equals, which compares only that field.
            return nearbyLive.hashCode()
        }
        // endregion equals hashCode

    }

    /**
     * A row with one large card followed by two other entries; the two are typed as any entry, so
     * they may be cards, pictures or other entry kinds.
     */
    class Row1With2(
        val big: LiveBig,
        val small_1: SealedNearbyExploreItem,
        val small_2: SealedNearbyExploreItem,
    ) : SealedNearbyExploreItem() {
        // 按展示顺序收集：大卡，然后两个小卡
        val feeds: List<LiveFeed> = ArrayList<LiveFeed>().apply {
            // The big card adds its feed only when it was built from a LiveFeed, and each
            // liveFeedsOf result is appended only when non-null, so the list can hold fewer than
            // three feeds, or more if a child yields several.
            big.nearbyLive.liveFeed?.let { add(it) }
            liveFeedsOf(small_1)?.let { addAll(it) }
            liveFeedsOf(small_2)?.let { addAll(it) }
        }

        /**
         * Builds a new list on each call in display order; ids are concatenated without removing
         * duplicates, so the same author can appear more than once.
         */
        override fun getAuthorIds(): List<String> {
            val authorIds = ArrayList<String>()
            authorIds.addAll(big.getAuthorIds())
            authorIds.addAll(small_1.getAuthorIds())
            authorIds.addAll(small_2.getAuthorIds())
            return authorIds
        }

        override fun toString(): String {
            return "Row1With2(big=$big, small_1=$small_1, small_2=$small_2)"
        }

        // region equals hashCode

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Row1With2) return false

            if (big != other.big) return false
            if (small_1 != other.small_1) return false
            if (small_2 != other.small_2) return false

            return true
        }

        override fun hashCode(): Int {
            var result = big.hashCode()
            result = 31 * result + small_1.hashCode()
            result = 31 * result + small_2.hashCode()
            return result
        }
        // endregion equals hashCode

    }

    /**
     * Mirror of Row1With2 with the two other entries first and the large card last.
     */
    class Row2With1(
        val small_1: SealedNearbyExploreItem,
        val small_2: SealedNearbyExploreItem,
        val big: LiveBig,
    ) : SealedNearbyExploreItem() {
        // 按展示顺序收集：两个小卡，然后大卡
        val feeds: List<LiveFeed> = ArrayList<LiveFeed>().apply {
            liveFeedsOf(small_1)?.let { addAll(it) }
            liveFeedsOf(small_2)?.let { addAll(it) }
            // Added last so the feed order matches the on-screen order.
            big.nearbyLive.liveFeed?.let { add(it) }
        }

        /**
         * Same concatenation as Row1With2 but ordered small_1, small_2, big, again keeping
         * duplicates.
         */
        override fun getAuthorIds(): List<String> {
            val authorIds = ArrayList<String>()
            authorIds.addAll(small_1.getAuthorIds())
            authorIds.addAll(small_2.getAuthorIds())
            authorIds.addAll(big.getAuthorIds())
            return authorIds
        }

        override fun toString(): String {
            return "Row2With1(small_1=$small_1, small_2=$small_2, big=$big)"
        }

        // region equals hashCode

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Row2With1) return false

            if (small_1 != other.small_1) return false
            if (small_2 != other.small_2) return false
            if (big != other.big) return false

            return true
        }

        override fun hashCode(): Int {
            var result = small_1.hashCode()
            result = 31 * result + small_2.hashCode()
            result = 31 * result + big.hashCode()
            return result
        }
        // endregion equals hashCode

    }

    /**
     * Image entry for a single author, with living taken from the feed's author record.
     */
    class Picture(
        val uid: String,
        val pic: String,
        val living: Long,
        val showCity: Boolean,
        val location: String,
        val distance: Double,
    ) : SealedNearbyExploreItem() {
        /**
         * A missing author id, image or location becomes an empty string, and a missing author or
         * living value becomes 0.
         */
        constructor(
            imageFeed: ImageFeed,
            showCity: Boolean,
        ) : this(
            imageFeed.authorId ?: "",
            imageFeed.image ?: "",
            imageFeed.author?.living ?: 0,
            showCity,
            imageFeed.location ?: "",
            imageFeed.distance,
        )

        /**
         * Always exactly one element, even when uid came from a missing authorId.
         */
        private val authorIdList: List<String> = listOf(uid)

        override fun getAuthorIds(): List<String> {
            return authorIdList
        }

        /**
         * Any nonzero value counts: 5 or -1 gives true, only 0 gives false.
         */
        val hasLiving: Boolean
            get() = living != 0L

        override fun toString(): String {
            return "Picture(uid=$uid, pic=$pic, living=$living, showCity=$showCity, location=$location, distance=$distance)"
        }

        // region equals hashCode

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Picture) return false

            if (uid != other.uid) return false
            if (pic != other.pic) return false
            if (living != other.living) return false
            if (showCity != other.showCity) return false
            if (location != other.location) return false
            // Same Double.compare rule as NearbyLive, keeping equals in line with
            // distance.hashCode.
            if (java.lang.Double.compare(distance, other.distance) != 0) return false

            return true
        }

        override fun hashCode(): Int {
            var result = uid.hashCode()
            result = 31 * result + pic.hashCode()
            result = 31 * result + living.hashCode()
            result = 31 * result + (if (showCity) 1 else 0)
            result = 31 * result + location.hashCode()
            result = 31 * result + distance.hashCode()
            return result
        }
        // endregion equals hashCode

    }


    /**
     * The constructor is protected and pic and schema have private setters, so both can be set
     * only from within Banner; until then they stay empty.
     */
    class Banner protected constructor() : SealedNearbyExploreItem() {
        var pic: String = ""
            private set

        var schema: String = ""
            private set

        override fun toString(): String {
            return "Banner(" +
                    "pic=$pic, schema=$schema" +
                    ")"
        }

        /**
         * Banners show no authors, so a new empty list is returned.
         */
        override fun getAuthorIds(): List<String> {
            return listOf()
        }
        // region equals hashCode
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Banner) return false

            if (pic != other.pic) return false
            if (schema != other.schema) return false

            return true
        }

        override fun hashCode(): Int {
            var result = pic.hashCode()
            result = 31 * result + schema.hashCode()
            return result
        }
        // endregion equals hashCode

    }

    /**
     * Ad entry compared by pic and schema only; it shows no authors.
     */
    class Ads(
        val pic: String,
        val schema: String,
    ) : SealedNearbyExploreItem() {

        override fun toString(): String {
            return "Ads(" +
                    "pic=$pic, schema=$schema" +
                    ")"
        }

        override fun getAuthorIds(): List<String> {
            return listOf()
        }
        // region equals hashCode
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Ads) return false

            if (pic != other.pic) return false
            if (schema != other.schema) return false

            return true
        }

        override fun hashCode(): Int {
            var result = pic.hashCode()
            result = 31 * result + schema.hashCode()
            return result
        }
        // endregion equals hashCode

    }

    /**
     * Section header entry holding only its text, bound by TitleDividerViewHolder.
     */
    class TitleDivider(
        val text: String,
    ) : SealedNearbyExploreItem() {

        override fun toString(): String {
            return "TitleDivider(text=$text)"
        }

        override fun getAuthorIds(): List<String> {
            return listOf()
        }
        // region equals hashCode
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TitleDivider) return false

            if (text != other.text) return false

            return true
        }

        override fun hashCode(): Int {
            var result = text.hashCode()
            return result
        }
        // endregion equals hashCode

    }

    /**
     * 该条目中展示的主播 uid 列表
     */
    abstract fun getAuthorIds(): List<String>
}
