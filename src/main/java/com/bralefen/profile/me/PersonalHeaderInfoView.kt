package com.bralefen.profile.me

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bean.AuchorBean
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.views.SexAgeView
import com.bralefen.knightgroup.view.UserLevelView
import com.bralefen.profile.views.PersonalInfoViewListenerImpl
import com.bralefen.user.UserUtils
import com.ixvavan.kuaiya.R

/**
 * The header of a personal page (PersonalActivity), on the same layout as the Me page's header:
 * avatar, name, ID, badges, the follow / fans / likes counts, voice signature and tags.
 * The page owns the avatar's click (getAvatarView) and tells the header about follows.
 * Display flags pick the sections shown, one bit each: 0 badges, 1 ID row, 2 counts, 3 voice
 * signature, 4 tags.
 */
class PersonalHeaderInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val avatarView: SimpleDraweeView
    private val nicknameView: TextView
    private val idView: TextView
    private val copyView: View
    private val sexAgeView: SexAgeView?
    private val userLevelView: UserLevelView?
    private val badgesRow: View
    private val countsRow: View
    private val focusCountView: TextView
    private val focusUnitView: TextView
    private val fansCountView: TextView
    private val fansUnitView: TextView
    private val praiseCountView: TextView
    private val praiseUnitView: TextView
    private val voiceSignatureContainer: View
    private val voiceSignatureView: TextView
    private val tagsContainer: LinearLayout
    private val manageTagContainer: View

    private var author: AuchorBean? = null
    private var isSelf = false
    private var displayFlags = -1L

    init {
        orientation = VERTICAL
        val top = LayoutInflater.from(context).inflate(R.layout.abe, this)
        avatarView = top.findViewById(R.id.j_)
        nicknameView = top.findViewById(R.id.cg3)
        idView = top.findViewById(R.id.b4c)
        copyView = top.findViewById(R.id.e47)
        sexAgeView = top.findViewById(com.qihoo.qchatkit.R.id.sex_age_view)
        sexAgeView?.setSize(9)
        userLevelView = top.findViewById(com.qihoo.qchatkit.R.id.user_level_view)
        badgesRow = top.findViewById(R.id.ea)
        // the three counters include the same layout, so their views are found inside each
        val focus = top.findViewById<View>(R.id.b4q)
        val fans = top.findViewById<View>(R.id.b4p)
        val praise = top.findViewById<View>(R.id.b4r)
        countsRow = focus.parent as View
        focusCountView = focus.findViewById(R.id.eau)
        focusUnitView = focus.findViewById(R.id.eav)
        focus.findViewById<TextView>(R.id.eat).text = "关注"
        fansCountView = fans.findViewById(R.id.eau)
        fansUnitView = fans.findViewById(R.id.eav)
        fans.findViewById<TextView>(R.id.eat).text = "粉丝"
        praiseCountView = praise.findViewById(R.id.eau)
        praiseUnitView = praise.findViewById(R.id.eav)
        praise.findViewById<TextView>(R.id.eat).text = "获赞"
        focus.setOnClickListener { PersonalInfoViewListenerImpl().onFocusClick(author, it.context) }
        fans.setOnClickListener { PersonalInfoViewListenerImpl().onFansClick(author, it.context) }
        // the same choice of text as the Me header's copy: display_uid wins over uid
        copyView.setOnClickListener {
            val a = author ?: return@setOnClickListener
            UserUtils.copyToClipboard(if (TextUtils.isEmpty(a.display_uid)) a.getUid() else a.display_uid, StringUtils.getString(R.string.bv5))
        }
        voiceSignatureContainer = top.findViewById(R.id.ex_)
        voiceSignatureView = top.findViewById(R.id.exa)
        tagsContainer = top.findViewById(R.id.ch2)
        manageTagContainer = top.findViewById(R.id.dp5)
        // this header is never a link to the user's own page
        top.findViewById<View>(R.id.e73).visibility = GONE
        manageTagContainer.visibility = GONE
    }

    fun getAvatarView(): SimpleDraweeView = avatarView

    /** The copy-ID button is the header's action; the page shows it on other users' pages. */
    fun setActionsVisible(visible: Boolean) {
        copyView.visibility = if (visible) VISIBLE else GONE
    }

    fun setDisplayFlags(flags: Long) {
        displayFlags = flags
        applyDisplayFlags()
    }

    /** Only the user's own page offers to manage the tags. */
    fun setIsSelf(isSelf: Boolean) {
        this.isSelf = isSelf
        manageTagContainer.visibility = if (isSelf) VISIBLE else GONE
    }

    private fun shows(bit: Int) = displayFlags and (1L shl bit) != 0L

    private fun applyDisplayFlags() {
        badgesRow.visibility = if (shows(0)) VISIBLE else GONE
        idView.visibility = if (shows(1)) VISIBLE else GONE
        countsRow.visibility = if (shows(2)) VISIBLE else GONE
        voiceSignatureContainer.visibility = if (shows(3)) VISIBLE else GONE
        tagsContainer.visibility = if (shows(4)) VISIBLE else GONE
    }

    fun bindAuthor(author: AuchorBean?) {
        author ?: return
        this.author = author
        FrescoImageLoader.getInstance().loadImage(avatarView, author.avatar, "user_avatar")
        nicknameView.text = author.verifiedName
        val displayId = author.displayUid
        idView.text = StringUtils.getString(R.string.aj3, " " + if (TextUtils.isEmpty(displayId)) author.getUid() else displayId)
        sexAgeView?.setSexAndAge(author.gender, NumberUtils.getAge("yyyy-MM-dd", author.birthday))
        if (author.level > 0) {
            userLevelView?.visibility = VISIBLE
            userLevelView?.setLevel(author.level, author.isVIPClub, false)
        } else {
            userLevelView?.visibility = GONE
        }
        val timbre = author.voiceSignature?.timbre
        voiceSignatureView.text = if (timbre.isNullOrEmpty()) "语音签名" else timbre
        tagsContainer.removeAllViews()
        author.tags?.makings?.forEach { item ->
            val tagView = TextView(context)
            tagView.text = item.toString()
            tagView.textSize = 10f
            tagsContainer.addView(tagView)
        }
        updateCounts()
        applyDisplayFlags()
    }

    private fun updateCounts() {
        val a = author ?: return
        NumberUtils.setNumberAndUnit(a.followings, focusCountView, focusUnitView)
        NumberUtils.setNumberAndUnit(a.followers, fansCountView, fansUnitView)
        NumberUtils.setNumberAndUnit(a.praises, praiseCountView, praiseUnitView)
    }

    /** The viewer followed this user: one more fan. */
    fun onFollowed() {
        author?.let { it.followers += 1 }
        updateCounts()
    }

    /** The viewer unfollowed this user: one fan less, never below zero. */
    fun onUnfollowed() {
        author?.let { if (it.followers > 0) it.followers -= 1 }
        updateCounts()
    }
}
