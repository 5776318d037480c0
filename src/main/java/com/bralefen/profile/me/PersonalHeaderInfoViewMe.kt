/*
 * A horizontal LinearLayout that inflates the signed-in user's profile header and fills it from an
 * AuchorBean: avatar, nickname, ID, following, fans and praise counts, personality tags, voice
 * signature and a row of badges. The constructor looks up every child view and attaches its click
 * handler once. bindAuthor must then be called: it stores the author that those handlers read at
 * tap time, fills the text and images, and finishes with updateBadges for the badge row. Most
 * handlers do nothing while ChildModeDialogHelper reports child mode. setLivingEnabled and
 * setInfoVisible set flags that the next bind reads.
 */
package com.bralefen.profile.me

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.equipments.activity.TitleCardBean
import com.bralefen.profile.me.KotlinHelper.getEquipments
import com.bralefen.childmode.ChildModeDialogHelper
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.h5.H5UrlConstants
import com.bralefen.lashou.manager.LaShouMedalManager
import com.bralefen.me.ModifyUserActivity
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.profile.views.PersonalInfoViewListenerImpl
import com.bralefen.resources.utils.Resource
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.tagging.SetMakingsTagsActivity
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DensityUtil
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.views.HostLevelView
import com.bralefen.views.SexAgeView
import com.bralefen.views.TitleCardView
import com.bralefen.knightgroup.view.UserLevelView
import androidx.core.content.ContextCompat
import com.ixvavan.kuaiya.R

class PersonalHeaderInfoViewMe
/**
 * Generates the Java constructor with only (Context, AttributeSet), with defStyleAttr defaulting
 * to 0, which is the one layout inflation calls.
 */
@JvmOverloads
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    // While false, addTag paints each tag's text white; otherwise tags keep the TextView default
    // color.
    private var isLightBackground: Boolean = false

    // Kotlin types this literal as Long because it exceeds the Int range, so bindAuthor converts
    // it with toInt() before setTextColor; it is used when the author has no display ID.
    private val defaultIdColor = 0xBFFFFFFF

    private val avatarView: SimpleDraweeView

    private val nicknameView: TextView

    private val verifiedIconView: ImageView

    // 花椒ID
    private val bralefenIdView: TextView

    // 作者关注粉丝获赞
    private val focusFansPraiseView: TextView

    // Looked up by ids from the qchatkit resources and held as nullable, so every use goes through
    // a safe call.
    private var sexAgeView: SexAgeView? = null

    private var astroView: TextView? = null

    private var userLevelView: UserLevelView? = null

    private var hostLevelView: HostLevelView? = null

    private var verifyImageView: ImageView? = null

    private val titleCardView: TitleCardView

    private val copyView: TextView
    // 文字描述：关注
    private val focusCountContainer: ViewGroup

    private val focusCountView: TextView

    private val focusDescView: TextView

    private val focusUnitView: TextView

    // 文字描述：粉丝
    private val fansCountContainer: ViewGroup

    private val fansCountView: TextView

    private val fansDescView: TextView

    private val fansUnitView: TextView

    private var tagsContainer: LinearLayout? = null

    private var voiceSignatureView: TextView? = null

    private var manageTagView: TextView? = null

    // 文字描述：获赞
    private val praiseContainer: ViewGroup

    private val praiseCountView: TextView

    private val praiseDescView: TextView

    private val praiseUnitView: TextView

    // 正在直播
    private val livingTextView: TextView

    private val addInfoContainer: ViewGroup

    // The last non-null author given to bindAuthor; click handlers read it when tapped, so before
    // the first bind they see null.
    private var author: AuchorBean? = null

    // Receives taps on the following and fans counts together with the current author, which may
    // still be null.
    private val listener = PersonalInfoViewListenerImpl()

    private var backgroundAvatarView: SimpleDraweeView? = null

    // Read by bindAuthor together with author.living.
    private var livingEnabled: Boolean = false

    // Gate for updateBadges: while false, binding leaves the badge views exactly as they were.
    private var infoVisible: Boolean = false

    init {
        orientation = LinearLayout.HORIZONTAL

        // Inflating with this as the root attaches the layout's children directly under this view,
        // so every lookup below searches this view's own tree.
        val top = LayoutInflater.from(context).inflate(R.layout.abe, this)

        val userInfoLayout = top.findViewById<View>(R.id.eqh)

        // 头像
        avatarView = top.findViewById(R.id.j_)

        // 标题，即用户昵称
        nicknameView = top.findViewById(R.id.cg3)

        verifiedIconView = top.findViewById(R.id.e8b)

        // 花椒ID
        bralefenIdView = top.findViewById(R.id.b4c)

        // 关注和粉丝
        focusFansPraiseView = top.findViewById(R.id.arp)

        // The size is set once here, before any author is bound.
        sexAgeView = top.findViewById(com.qihoo.qchatkit.R.id.sex_age_view)
        sexAgeView?.setSize(9)
        astroView = top.findViewById(com.qihoo.qchatkit.R.id.xingzuo_text)
        userLevelView = top.findViewById(com.qihoo.qchatkit.R.id.user_level_view)
        hostLevelView = top.findViewById(com.qihoo.qchatkit.R.id.host_level_view)
        verifyImageView = top.findViewById(com.qihoo.qchatkit.R.id.img_verify)
        titleCardView = top.findViewById(com.qihoo.qchatkit.R.id.title_card)
        copyView = top.findViewById(R.id.e47)
        val gotoPersonalView = top.findViewById<TextView>(R.id.e73)
        // One typeface instance is shared by the three count views.
        val typeface = GlobalFunctionsLite.GetDINCondBlackFont()

        // The following, fans and praise containers reuse one child layout, so each holds the same
        // eau, eat and eav ids; lookups are scoped to each container to get its own copy.
        focusCountContainer = top.findViewById(R.id.b4q)
        focusCountView = focusCountContainer.findViewById(R.id.eau) as TextView
        focusCountView.setTypeface(typeface)
        focusDescView = focusCountContainer.findViewById(R.id.eat) as TextView
        focusUnitView = focusCountContainer.findViewById(R.id.eav) as TextView
        focusDescView.text = "关注"

        focusCountContainer.setOnClickListener { v ->
            if (!ChildModeDialogHelper.isChildMode()) {
                listener.onFocusClick(author, v.context)
            }
        }

        fansCountContainer = top.findViewById(R.id.b4p)
        fansCountView = fansCountContainer.findViewById(R.id.eau) as TextView
        fansCountView.setTypeface(typeface)
        fansDescView = fansCountContainer.findViewById(R.id.eat) as TextView
        fansUnitView = fansCountContainer.findViewById(R.id.eav) as TextView
        fansDescView.text = "粉丝"

        fansCountContainer.setOnClickListener { v ->
            if (!ChildModeDialogHelper.isChildMode()) {
                listener.onFansClick(author, v.context)
            }
        }

        val tagsView = top.findViewById<LinearLayout>(R.id.dim)

        tagsContainer = top.findViewById(R.id.ch2)

        val voiceSignatureContainer = top.findViewById<ConstraintLayout>(R.id.ex_)
        voiceSignatureView = top.findViewById(R.id.exa)

        val manageTagContainer = top.findViewById<ConstraintLayout>(R.id.dp5)
        manageTagView = top.findViewById(R.id.dp6)

        praiseContainer = top.findViewById(R.id.b4r)
        praiseCountView = praiseContainer.findViewById(R.id.eau) as TextView
        praiseCountView.setTypeface(typeface)
        praiseDescView = praiseContainer.findViewById(R.id.eat) as TextView
        praiseUnitView = praiseContainer.findViewById(R.id.eav) as TextView
        praiseDescView.text = "获赞"

        // A tap toasts the praise total formatted by NumberUtils.numberFormat into string bto; a
        // null author counts as 0, and 0 shows no toast.
        praiseContainer.setOnClickListener { view ->
            val praises = if (author == null) 0L else author!!.praises
            if (!ChildModeDialogHelper.isChildMode()) {
                if (praises != 0L) {
                    ToastUtils.showToast(context,
                            context.resources.getString(R.string.bto, NumberUtils.numberFormat(praises)), false)
                }
            }
        }

        // Copies the ID: the uid first, replaced by display_uid when that is non-empty. Returning
        // true consumes the long press.
        bralefenIdView.setOnLongClickListener {
            if (!ChildModeDialogHelper.isChildMode()) {
                var copyText = if (author == null) null else author?.getUid()
                if (!TextUtils.isEmpty(author?.display_uid)) {
                    copyText = author?.display_uid
                }
                UserUtils.copyToClipboard(copyText, StringUtils.getString(R.string.bv5))
            }
            true
        }

        // Same copy rule as the long press on the ID, triggered by a plain tap.
        copyView.setOnClickListener {
            if (!ChildModeDialogHelper.isChildMode()) {
                var copyText = if (author == null) null else author?.getUid()
                if (!TextUtils.isEmpty(author?.display_uid)) {
                    copyText = author?.display_uid
                }
                UserUtils.copyToClipboard(copyText, StringUtils.getString(R.string.bv5))
            }
        }


        // Logs the event and opens PersonalActivity for the signed-in uid from UserUtilsLite, not
        // for the bound author's uid.
        nicknameView.setOnClickListener {
            if (!ChildModeDialogHelper.isChildMode()) {
                // 点击跳转到个人资料页面(me_mypage_click)
                EventAgentWrapper.onEvent(context, "me_mypage_click")
                PersonalActivity.start(context, UserUtilsLite.getUid(), "", 0)
            }
        }

        // Taps that reach the header itself also open PersonalActivity, and this path has no
        // child-mode check.
        setOnClickListener{
            PersonalActivity.start(getContext(), UserUtilsLite.getUid(), "", 0)
        }

        // Opens the profile editor first, then logs edit_my_profile.
        avatarView.setOnClickListener {
            if (!ChildModeDialogHelper.isChildMode()) {
                val intent = Intent(context, ModifyUserActivity::class.java)
                context.startActivity(intent)
                EventAgentWrapper.onEvent(context, "edit_my_profile")
            }
        }

        // 点关注粉丝,获赞跳转
        focusFansPraiseView.isClickable = true
        // LinkMovementMethod lets clickable spans in this TextView receive taps; no text is set on
        // it in this class.
        focusFansPraiseView.setMovementMethod(LinkMovementMethod.getInstance())

        livingTextView = top.findViewById(R.id.bzu)

        livingTextView.setOnClickListener {
            if (!ChildModeDialogHelper.isChildMode()) {
                // The author's living value is passed as a string to
                // ActivityJumpCenter.launchByPlayTid, with personal_page as the source.
                val liveid = author?.living
                if (liveid == null|| liveid != 0L) {
                    ActivityJumpCenter.launchByPlayTid(context, liveid.toString(), "personal_page")
                }
            }
        }

        addInfoContainer = top.findViewById(R.id.ea)

        backgroundAvatarView = top.findViewById<SimpleDraweeView>(R.id.g1)
        backgroundAvatarView?.setOnClickListener {
            if (!ChildModeDialogHelper.isChildMode()) {
                // Opens the H5 page at HEADER_ICON_URL with its title bar hidden.
                val inner = JumpUtils.H5Inner.create(H5UrlConstants.HEADER_ICON_URL)
                inner.setShowTitle(false)
                inner.start()
            }
        }

        // Both flags start true, so a fresh view shows live state and badges until the setters
        // change them.
        livingEnabled = true
        infoVisible = true
    }

    // Rebuilds the badge row. Each badge's visibility is set first, and hasBadge then reads those
    // visibilities to show or hide addInfoContainer. The title card is not counted.
    private fun updateBadges(author: AuchorBean?) {
        if (author != null && infoVisible) {
            // The birthday is parsed with the pattern yyyy-MM-dd before the age is passed to
            // sexAgeView.
            val age = NumberUtils.getAge("yyyy-MM-dd", author.birthday)
            sexAgeView?.setSexAndAge(author.gender, age)
            val astroStr = StringUtilsLite.formatAstro( author.getAstro())
            // An empty formatted astro string hides the view instead of showing blank text.
            if (TextUtils.isEmpty(astroStr)) {
                astroView?.setVisibility(View.GONE)
            } else {
                astroView?.setVisibility(View.VISIBLE)
                astroView?.setText(astroStr)
            }

            val userLevel = author.level
            // Official accounts always show their level, never with the VIP club style. Other
            // accounts show it only above 0: for example, a non-official level 0 hides the view
            // and level 5 shows it.
            if (author.isOfficial) {
                userLevelView?.setVisibility(View.VISIBLE)
                userLevelView?.setLevel(userLevel, false, false)
            } else if (userLevel > 0) {
                userLevelView?.setVisibility(View.VISIBLE)
                userLevelView?.setLevel(userLevel, author.isVIPClub, false)
            } else {
                userLevelView?.setVisibility(View.GONE)
            }

            val hostLevel = author.charmlevel
            // The host level view is hidden on every call, so it never makes hasBadge true.
            hostLevelView?.setVisibility(View.GONE)


            // The medal image comes from the verified type and tuhao medal; a null bitmap hides
            // the view.
            val bitmap = LaShouMedalManager.getInstance().getMedalBitmap(author, author.getVerifiedType(), author.getTuHaoMedal(), true)
            if (bitmap != null) {
                verifyImageView?.setImageBitmap(bitmap)
                verifyImageView?.setVisibility(View.VISIBLE)
            } else {
                verifyImageView?.setVisibility(View.GONE)
            }
            titleCardView.setVisibility(View.VISIBLE)
            // title stays null when there is no equipment data or no activity, and is still passed
            // to setTitleCard; the card itself is made visible every time.
            val data = getEquipments(author)
            var title: TitleCardBean? = null
            if (data != null) {
                title = data.activity?.title
            }
            titleCardView.setTitleCard(title)
            // If any of the five badge views is VISIBLE, the container is shown; otherwise it is
            // hidden.
            val hasBadge = sexAgeView?.getVisibility() == View.VISIBLE || astroView?.getVisibility() == View.VISIBLE ||
                    userLevelView?.getVisibility() == View.VISIBLE || hostLevelView?.getVisibility() == View.VISIBLE ||
                    verifyImageView?.getVisibility() == View.VISIBLE
            if (hasBadge) {
                addInfoContainer?.setVisibility(View.VISIBLE)
            } else {
                addInfoContainer?.setVisibility(View.GONE)
            }
        }


    }

    // Appends a chip 22dp high with a 4dp left margin, 10sp text and 4dp padding; tapping it opens
    // SetMakingsTagsActivity for the signed-in uid. Because it only appends, callers clear
    // tagsContainer first, as bindAuthor does.
    fun addTag(tag: String, context: Context) {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Resource.dpToPx(22))
        params.setMargins(DisplayUtils.dip2px(getContext(), 4f), 0, 0, 0)

        val tagView = TextView(context)
        tagView.text = tag
        if (!isLightBackground) {
            tagView.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.white))
        }
        tagView.textSize =10f
        tagView.background = getResources().getDrawable(R.drawable.afk)
        tagView.setPadding(Resource.dpToPx(4), Resource.dpToPx(4), Resource.dpToPx(4), Resource.dpToPx(4))
        tagView.setOnClickListener { SetMakingsTagsActivity.launchWithExtras(getContext(), UserUtilsLite.getUid(),null,"personal_page_tag") }
        tagsContainer?.addView(tagView, params)
    }

    // Only stores the flag; it takes effect on the next bindAuthor.
    fun setLivingEnabled(enable: Boolean) {
        livingEnabled = enable
    }

    // The container changes visibility at once. While the flag is false, later binds skip
    // updateBadges, so it stays hidden; once it is true again, the next bind recomputes it from
    // the badges.
    fun setInfoVisible(visible: Boolean) {
        infoVisible = visible
        if (visible) {
            addInfoContainer?.setVisibility(View.VISIBLE)
        } else {
            addInfoContainer?.setVisibility(View.GONE)
        }
    }

    // A null author is ignored: the previous content and stored author stay.
    @SuppressLint("SetTextI18n")
    @TargetApi(24)
    fun bindAuthor(author: AuchorBean?) {
        if (author != null) {
            // isSelf is true only when a current user exists and its uid equals the author's uid.
            val isSelf = UserUtils.getCurrentUser() != null && TextUtils.equals(author!!.uid, UserUtils.getCurrentUser()?.uid)
            // Null for other users, and empty or the score icon for self; it only decides whether
            // the nickname is capped at 150dp or 200dp.
            val scoreIconH5Url = if (isSelf) if (TextUtils.isEmpty(author!!.scoreInfoIcon)) "" else author!!.scoreInfoIcon else null
            this.author = author
            if (isSelf && !TextUtils.isEmpty(scoreIconH5Url)) {
                nicknameView.maxWidth = DensityUtil.dip2px(150f)
            } else {
                nicknameView.maxWidth = DensityUtil.dip2px(200f)
            }
            // A null or empty timbre shows the placeholder 语音签名 instead.
            if (author!!.voiceSignature?.timbre == null || author!!.voiceSignature?.timbre?.length == 0) {
                voiceSignatureView?.setText("语音签名")
            }else {
                voiceSignatureView?.setText(author.voiceSignature?.timbre)
            }
            nicknameView.text = author.verifiedName

            // Clearing before re-adding keeps repeated binds from stacking duplicate chips.
            tagsContainer?.removeAllViews()
            // Each making becomes a chip through toString(), and the manage label shortens to 管理
            // once tags exist.
            if (author!!.tags?.makings != null && author.tags?.makings?.isNotEmpty()!! &&  author!!.tags?.makings?.size!!> 0) {
                author.tags?.makings?.forEach { item ->
                    addTag(item.toString(), context)
                }
                manageTagView?.setText("管理")
            }else {
                tagsContainer?.removeAllViews()
                manageTagView?.setText("管理标签")
            }

            val imageLoader = FrescoImageLoader.getInstance()

            // Loads the avatar through Fresco under the user_avatar tag.
            imageLoader.loadImage(avatarView, this.author?.avatar, "user_avatar")

            val resources = context.resources
            val displayId = author.displayUid
            // With no display ID, the verified icon is hidden and the plain uid is shown through
            // string aj3 in the default color. With a display ID, the icon is shown and the ID
            // appears with a leading space in 0xFFFFF69C, also converted from Long to Int.
            if (TextUtils.isEmpty(displayId)) {
                verifiedIconView.setVisibility(View.GONE)
                bralefenIdView.setTextColor(defaultIdColor.toInt())
                val idText = StringUtils.getString(R.string.aj3, " " + author.getUid())
                bralefenIdView.setText(idText)
            } else {
                verifiedIconView.setVisibility(View.VISIBLE)
                bralefenIdView.setTextColor(0xFFFFF69C.toInt())
                val idText = " $displayId"
                bralefenIdView.setText(idText)
            }

            if (author.living != 0L && livingEnabled) {
                livingTextView.setVisibility(View.GONE)
            } else {
                livingTextView.setVisibility(View.GONE)
            }

            // 关注数量
            NumberUtils.setNumberAndUnit(author.followings, focusCountView, focusUnitView)

            // 粉丝数量
            NumberUtils.setNumberAndUnit(author.followers, fansCountView, fansUnitView)

            // 获赞数量
            NumberUtils.setNumberAndUnit(author.praises, praiseCountView, praiseUnitView)
            // Badges are refreshed last, after NumberUtils.setNumberAndUnit has written each count
            // into its number view and its unit view.
            updateBadges(author)
        }
    }

    /** A red dot after the fans label while there are new followers or visitors to see. */
    fun setNewFansTipVisible(visible: Boolean) {
        // Placed as the end compound drawable so the dot sits after the 粉丝 text at the drawable's
        // own size; null removes it.
        val dot = if (visible) ContextCompat.getDrawable(context, R.drawable.me_new_fans_dot) else null
        fansDescView.setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null)
    }
}
