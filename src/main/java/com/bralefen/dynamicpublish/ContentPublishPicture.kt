package com.bralefen.dynamicpublish

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bralefen.picturecreate.PhotoPickActivity
import com.bralefen.picturecreate.manager.PhotoItem
import com.rallavel.lib.asocial.share.ShareManager
import com.bralefen.dynamicpublish.bean.TextPublishData

/**
 * A content card of the publish screen: its views go straight into the screen's root layout
 * (createView), with a grid of picked photos in front of an add button that opens the photo
 * picker. The card builds its post (buildPublishData), which queues the post's upload task. The
 * voice card (ContentPublishVoice) is one.
 */
abstract class ContentPublishPicture {
    private var rootLayout: ViewGroup? = null
    private var addView: View? = null
    private val picGrid = PicGrid()
    private var publishPictures: ArrayList<PhotoItem> = ArrayList()
    private var selectedBuckets: String? = null
    private var selectedBucketPosition = 0

    abstract fun getLayoutId(): Int

    abstract fun initViews(ctx: Context, itemView: View)

    abstract fun clearViews()

    abstract fun buildPublishData(title: String?,
                                  tagList: ArrayList<String>,
                                  groupList: ArrayList<String>,
                                  extra: String?,
                                  channel: ShareManager.ShareChannel?,
                                  isSaveInWeichat: Boolean,
                                  isTopIndex: Boolean): TextPublishData?

    abstract fun canPublish(content: String?): Boolean

    /** Puts the card's views into the screen's root layout and sets them up. */
    fun createView(ctx: Context, root: ViewGroup) {
        rootLayout = root
        LayoutInflater.from(ctx).inflate(getLayoutId(), root, true)
        initViews(ctx, root)
    }

    fun getRootLayout(): ViewGroup? = rootLayout

    fun getAddView(): View? = addView

    fun setAddView(view: View?) {
        addView = view
    }

    fun getPicGrid(): PicGrid = picGrid

    /** Opens the photo picker with the photos that the grid holds. */
    fun onAddViewClick() {
        val activity = addView?.context as? Activity ?: return
        PhotoPickActivity.startPhotoPickDefault(activity, "INTENT_SHOW_PIC", selectedBuckets,
                selectedBucketPosition, false, ArrayList(picGrid.getPictures()))
    }

    fun updatePublishPictures(pictures: List<PhotoItem>) {
        publishPictures = ArrayList(pictures)
    }

    fun getPublishPictures(): ArrayList<PhotoItem> = publishPictures

    fun getSelectedBuckets(): String? = selectedBuckets

    fun getSelectedBucketPosition(): Int = selectedBucketPosition

    /** The picked photos, shown as thumbnails in the root layout in front of the add button. */
    class PicGrid {
        private val pictures = mutableListOf<PhotoItem>()
        private val thumbnails = mutableListOf<View>()
        private var ctx: Context? = null
        private var root: ViewGroup? = null
        private var addView: View? = null

        fun setup(ctx: Context, root: ViewGroup?, addView: View?) {
            this.ctx = ctx
            this.root = root
            this.addView = addView
            show()
        }

        fun getPictures(): MutableList<PhotoItem> = pictures

        private fun show() {
            val parent = root ?: return
            thumbnails.forEach { parent.removeView(it) }
            thumbnails.clear()
            val size = (80 * parent.resources.displayMetrics.density).toInt()
            var at = addView?.let { parent.indexOfChild(it) }?.takeIf { it >= 0 } ?: parent.childCount
            for (item in pictures) {
                val image = ImageView(ctx)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                image.setImageURI(item.imageUri)
                parent.addView(image, at++, ViewGroup.LayoutParams(size, size))
                thumbnails.add(image)
            }
        }

        fun clear() {
            pictures.clear()
            show()
        }
    }
}
