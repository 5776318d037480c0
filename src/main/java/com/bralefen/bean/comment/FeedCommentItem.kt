/*
 * Models one comment in a feed, with two AuchorBean users, a favorite count and nested replies, on
 * top of the response envelope inherited from BaseBean. Replies use this same type through
 * comments_second and comment_top, so items can form a tree of comments. removeCirculateData
 * strips the envelope fields from an item. Parcelable support is declared through CREATOR and the
 * Parcel constructor.
 */
package com.bralefen.bean.comment

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.AuchorBean
import com.lidroid.xutils.BaseBean

open class FeedCommentItem() : BaseBean(), Parcelable {
    open var content: String? = null;

    // Clears the response envelope fields inherited from BaseBean.
    fun removeCirculateData() {
        data = null;
        errmsg = null;
        errno = 0;
        consume = 0;
        md5 = null;
        time = 0L;
    }
    open var addtime: String? = null;
    open var  comment_id: String? = null;
    open var user_first: AuchorBean? = null;
    open var type: String? = null;
    var extend: String? = null;
    open var more: Boolean = false;
    open var favorite: Long = 0;
    open var total: Int = 0;
    open var isfavorite: Boolean = false;
    open var first_id: String? = null;
    open var second_id: String? = null;
    open var user_second: AuchorBean? = null;
    var offset = 0;
    open var comments_second: List<FeedCommentItem>? = null;
    open var comment_top: FeedCommentItem? = null;

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedCommentItem> = object : Parcelable.Creator<FeedCommentItem> {
            override fun createFromParcel(source: Parcel): FeedCommentItem = FeedCommentItem(source)
            override fun newArray(size: Int): Array<FeedCommentItem?> = arrayOfNulls(size)
        }
    }


    @Suppress("UNUSED_PARAMETER")
    constructor(source: Parcel) : this() {

    }
}
