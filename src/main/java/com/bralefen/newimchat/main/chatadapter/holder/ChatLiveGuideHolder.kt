/*
 * Binds a chat row that shows a guide card about the message author, with four lines for tags,
 * location, occupation and verification text. Each line is a label followed by a value, and
 * setColorSpanText colors the value from the label's length to the end. A message with guide
 * content shows the avatar view, divider and container and logs an exposure event; a message
 * without it hides them and shows the background image instead. Views are looked up once in init,
 * and bindMessage reads the author from ChatHolder and returns early when the chat or the author
 * is null.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.newimchat.main.chatadapter.ChatAdapter
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.views.ChatLiveGuideMoveImgView
import com.ixvavan.kuaiya.R

class ChatLiveGuideHolder(context: Context?, chattype: Int, viewtype: Int) : ChatHolder(context, chattype, viewtype) {
    /**
     * Labels and fallbacks are read once per holder, and each label's length later marks where the
     * colored value span starts.
     */
    private val tagsLabel = StringUtils.getString(R.string.akb)
    private val  locationLabel = StringUtils.getString(R.string.ak_)
    private val defaultLocation = StringUtils.getString(R.string.u6)
    private val occupationLabel = StringUtils.getString(R.string.ak9)
    private val defaultOccupation = StringUtils.getString(R.string.brg)
    private val verifiedLabel = StringUtils.getString(R.string.aka)
    private val defaultVerifiedDes = StringUtils.getString(com.qihoo.qchatkit.R.string.desc_default_text)
    private val textColor = DisplayUtils.getColor(com.qihoo.qchat.R.color.color_gray_565656)

    private var bgImage: SimpleDraweeView? = null
    private var moveImgView: ChatLiveGuideMoveImgView? = null
    private var guideDivider: View? = null
    private var  tagsView: TextView? = null
    private var locationView: TextView? = null
    private var occupationView: TextView? = null
    private var verifiedView: TextView? = null
    private var guideContainer: ViewGroup? = null

    init {
        // The view is inflated once here and returned for every position, so bindMessage must reset
        // every visibility it touches on each bind.
        itemView = LinearLayout.inflate(context, R.layout.jr, null)
        textId = R.id.a02
        bubbleId = R.id.a03
        bgImage = itemView.findViewById<SimpleDraweeView>(R.id.b9a)
        // The background comes from a drawable resource loaded once here, so bindMessage only
        // toggles whether it is visible.
        FrescoImageLoader.getInstance().loadImage(bgImage, FrescoImageLoader.getResUri(R.drawable.aym), "chat_live_guide_bg")
        moveImgView = itemView.findViewById<ChatLiveGuideMoveImgView>(R.id.b8m)
        guideDivider = itemView.findViewById(R.id.jg)
        tagsView = itemView.findViewById<TextView>(R.id.e23)
        locationView = itemView.findViewById<TextView>(R.id.e1p)
        occupationView = itemView.findViewById<TextView>(R.id.e1o)
        verifiedView = itemView.findViewById<TextView>(R.id.e22)
        guideContainer = itemView.findViewById<ViewGroup>(R.id.oc)
    }

    override fun getItemView(position: Int): View {
        return itemView
    }

    override fun setListeners(adapterOnclickListener: ChatAdapter.ChatAdapterOnclickListener, adapterOnLongclickListener: ChatAdapter.ChatAdapterOnLongclickListener) {
        // Clicks are attached to the whole row, not to the card's inner views.
        itemView?.setOnClickListener(adapterOnclickListener)

    }

    override fun bindMessage(chat: MessageChatEntry?, position: Int) {
        if(chat==null) return
        val author = this.author
        if(author != null){
            // Without guide content only the static background is shown
            if(TextUtils.isEmpty(chat.guideContent)){
                bgImage?.visibility = View.VISIBLE
                moveImgView?.visibility = View.GONE
                guideDivider?.visibility = View.GONE
                guideContainer?.visibility = View.GONE
            }else {
                // The event is sent on every bind that has guide content, so binding the same row
                // again logs it again.
                EventAgentWrapper.onEvent(context, "sxzlkp_baoguang")
                bgImage?.visibility = View.GONE
                moveImgView?.visibility = View.VISIBLE
                guideDivider?.visibility = View.VISIBLE
                guideContainer?.visibility = View.VISIBLE
                // An empty avatar falls back to the default head drawable as a resource URI, so
                // setImageUrl always receives a value.
                var avatar = if (TextUtils.isEmpty(author.avatar)) {
                    FrescoImageLoader.getResUri(com.qihoo.qchatkit.R.drawable.head_default)
                } else {
                    author.avatar
                }
                moveImgView?.setImageUrl(avatar)
            }
            // The label lines below are filled whether or not guide content exists, so hidden
            // views still get current text.
            var tempList = ArrayList<String>()
            if(author?.tags != null && author.tags.makings != null){
                tempList.addAll(author.tags.makings)
            }
            // Tags are joined with "、", so ["a","b"] gives the label plus "a、b". With no tags the
            // text is just the label and the colored span is empty.
            var tagsText = tagsLabel+tempList?.joinToString("、"){ it }
            StringUtils.setColorSpanText(tagsView, tagsText, tagsLabel.length, tagsText.length, textColor)

            var loc = if (TextUtils.isEmpty(author.location)) defaultLocation else author.location
            loc = locationLabel+loc
            StringUtils.setColorSpanText(locationView, loc, locationLabel.length, loc.length, textColor)

            // Only the first occupation is shown. A null list, an empty list or an empty first
            // entry all fall through to defaultOccupation.
            var  occupation = if (author.tags?.occupation !=null && author.tags.occupation.size>0 ) author.tags?.occupation?.get(0) else ""
            occupation = if (TextUtils.isEmpty(occupation)) defaultOccupation else occupation
            occupation = occupationLabel+occupation
            StringUtils.setColorSpanText(occupationView, occupation, occupationLabel.length, occupation.length, textColor)

            // An empty verification description uses the chat kit's default description text
            // instead.
            val verified = if (TextUtils.isEmpty(author.getVerifiedDes())) defaultVerifiedDes else author.getVerifiedDes()
            val verifiedStr = verifiedLabel + verified
            StringUtils.setColorSpanText(verifiedView, verifiedStr, verifiedLabel.length, verifiedStr.length, textColor)
        }
    }

}
