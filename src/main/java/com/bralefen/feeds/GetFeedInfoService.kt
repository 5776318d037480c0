/*
 * Declares the network call that fetches one feed. The object is a LiveServiceNetX bound to the
 * GetFeed path, whose response FocusFeedParser turns into a BaseFocusFeed. Param builds the
 * request parameters, and its equals and hashCode over all three fields make two requests with the
 * same feed and options compare equal.
 */
package com.bralefen.feeds

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.kotlin.Params
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object GetFeedInfoService:LiveServiceNetX<BaseFocusFeed, Params>(
        path = HttpConstant.FEED.GetFeed,
        parser = { BaseFocusFeed.FocusFeedParser().parse(it) },
        dataClass = BaseFocusFeed::class.java){
    class Param(private val relateid:String, private val flush:String? = null,
                                    private val privacy:String? = null) : Params() {
        init {
            params.put("relateid", relateid)
            // flush is sent only when it is exactly "1"; any other value, null included, is left
            // out.
            if(flush=="1"){
                params.put("flush",flush)
            }
            // privacy is sent only when it is non-null and non-empty.
            if(privacy!=null && privacy.isNotEmpty()){
                params.put("privacy", privacy)
            }
        }

        /**
         * Equality uses the raw fields, so flush "0" and flush null are unequal even though both
         * send the same parameters.
         */
        override fun equals(other: Any?): Boolean {
            return when{
                this === other -> true
                other is Param -> relateid == other.relateid && flush == other.flush && privacy == other.privacy
                else -> false
            }
        }

        override fun hashCode(): Int {
            var result = relateid.hashCode()
            result = 31 * result + (flush?.hashCode() ?: 0)
            result = 31 * result + (privacy?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Param(relateid=$relateid, flush=$flush, privacy=$privacy)"
        }

    }
}
