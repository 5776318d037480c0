/*
 * Renders one comment row: an author avatar, a name line that may show two users, emoji-converted
 * text, an optional gift icon, a favorite toggle with count, a time stamp and up to three nested
 * replies. The constructor inflates the layout, looks up the child views and applies the colours
 * chosen by styleMode, hasBackground and colorIndex, which resetHighlight and the reply text
 * colours read again later. updateView must be called for each item to bind its data; it rewires
 * every click and long-click closure to that item and calls bindReplies. Click outcomes go to the
 * two listener interfaces, and plain clicks and long presses first require a login token.
 */
package com.bralefen.video.view

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.engine.utils.JSONUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.comment.Gift
import com.bralefen.face.facehelper.EmojiHelper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.TimeUtils
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.emoji.EmojiconTextView
import com.ixvavan.kuaiya.R

class FeedCommentView(
    context: Context?, 
    private var styleMode: Int = 0, // 样式模式，见 applyStyle
    private var colorIndex: Int = 0, // 背景颜色索引，仅在 hasBackground 为 true 时生效
    private var hasBackground: Boolean = false  // 默认false
) : RelativeLayout(context) {

    /**
     * Child views are looked up once in init; findViewById gives null for an id missing from the
     * layout, hence the ?. calls throughout.
     */
    private val clickLayout: RelativeLayout?
    private val avatarView: GoldBorderRoundedView?
    private val nameText: TextView?
    private val contentText: TextView?
    private val giftImage: SimpleDraweeView?
    private val favoriteIcon: ImageView?
    private val favoriteCount: TextView?
    private val repliesLayout: RelativeLayout?
    private val repliesContainer: LinearLayout?
    private val timeText: TextView?
    private val dividerView: View?
    
    // 高亮相关
    private var isHighlighted: Boolean = false
    
    /**
     * Receives favorite, click and long-click events; while it is null, favorite taps only change
     * the local state and long presses after login are not consumed.
     */
    private var clickListener: OnFeedCommentClickListener? = null
    /**
     * Readable from outside but only settable through setOnFeedCommentReplyClickListener;
     * bindReplies invokes it when the reply block is tapped.
     */
    var replyClickListener: OnFeedCommentReplyClickListener? = null
        private set

    init {
        val inflater = LayoutInflater.from(context)
        // With this as root and attachToRoot true the children are added directly under this view,
        // and the returned view is this layout itself.
        val view = inflater.inflate(R.layout.yz, this, true)

        clickLayout = view.findViewById(R.id.d96)
        avatarView = view.findViewById(R.id.d7v)
        nameText = view.findViewById(R.id.eb5)
        contentText = view.findViewById(R.id.e40)
        giftImage = view.findViewById(R.id.bft)
        favoriteIcon = view.findViewById(R.id.bh6)
        favoriteCount = view.findViewById(R.id.e9h)
        repliesLayout = view.findViewById(R.id.d95)
        repliesContainer = view.findViewById(R.id.c1n)
        timeText = view.findViewById(R.id.egw)
        dividerView = view.findViewById(R.id.bte)
        
        // 应用初始样式
        applyStyle(styleMode, hasBackground, colorIndex)
    }
    
    /**
     * 格式化回复列表中每条回复的前缀文本
     */
    fun formatReplyTo(user: AuchorBean?, replyUser: AuchorBean?): String {
        // Builds the coloured prefix for one nested reply line; bindReplies uses its length to
        // size the highlight span.
        var username = user?.getVerifiedName()
        var replyTo: String
        
        // 根据昵称长度决定截取或显示全部
        if (user?.getVerifiedName()?.length ?: 0 > 6) {
            // Names longer than six characters keep their first five plus an ellipsis, so
            // "abcdefgh" becomes "abcde..." before going into the single-name string pl.
            username = user?.getVerifiedName()?.substring(0, 5) + "..."
            replyTo = StringUtils.getString(R.string.pl, username)
        }else{
            replyTo = StringUtils.getString(R.string.pl, user?.getVerifiedName())
        }

        // With a second user the two-name string q1 replaces the prefix and both names are cut to
        // three characters. The first name is cut from the possibly shortened value: "abcdefgh"
        // goes "abcde..." then "abc...", and "abcde" goes straight to "abc...".
        if (replyUser != null) {
            // 根据上级评论用户昵称长度决定截取或显示全部
            if (user?.getVerifiedName()?.length ?: 0 > 3) {
                username = (username?.substring(0, 3)) + "..."
            }

            // 根据回复用户昵称长度决定截取或显示全部
            var replyName = replyUser?.getVerifiedName()
            if (replyUser?.getVerifiedName()?.length ?: 0 > 3) {
                replyName = (replyUser?.getVerifiedName()?.substring(0, 3)) + "..."
            }

            replyTo = StringUtils.getString(R.string.q1, username, replyName)
        }
        // 显示回复消息
        return replyTo
    }
    
    /**
     * 格式化回复关系文本（用于头部显示）
     */
    fun formatReplyText(user: AuchorBean?, replyUser: AuchorBean?, maxWidth:Int = 5): String? {
        // With no replyUser the full unshortened name is returned, or null when user is null;
        // shortening only happens in the two-name case.
        var username = user?.getVerifiedName()

        if (replyUser != null) {
            // 根据上级评论用户昵称长度决定截取或显示全部
            if (user?.getVerifiedName()?.length ?: 0 > maxWidth) {
                // With the default maxWidth of 5, "abcdefg" becomes "abcde...", while a name of
                // exactly maxWidth characters stays whole.
                username = (user?.getVerifiedName()?.substring(0, maxWidth)) + "..."
            }

            // 根据回复用户昵称长度决定截取或显示全部
            var replyUsername = replyUser?.getVerifiedName()
            if (replyUser?.getVerifiedName()?.length ?: 0 > maxWidth) {
                replyUsername = (replyUser?.getVerifiedName()?.substring(0, maxWidth)) + "..."
            }

            // Both names go into the q_ string, which updateView shows as the header line.
            val result = StringUtils.getString(R.string.q_, username, replyUsername)
            return result
        } else {
            // 显示回复消息
            return username
        }
    }
    
    /**
     * 高亮显示评论
     */
    fun highlight() {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, normally the main thread.
        isHighlighted = true
        // 设置高亮背景色
        setBackgroundResource(R.color.x6)
        // 2秒后恢复原始样式
        Handler().postDelayed({
            // resetHighlight runs before the flag is cleared because it only restores the style
            // while isHighlighted is still true.
            resetHighlight()
            isHighlighted = false
        }, 2000)
    }
    
    /**
     * 处理长按事件，供根节点和内容区域统一使用
     */
    fun handleLongClick(activity: Activity, feedCommentItem: FeedCommentItem, source: String?): Boolean {
        // Without a login token the press goes to the login screen and counts as consumed, so the
        // listener is never asked.
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            return true
        }
        // The listener's answer becomes the long-click result; with no listener it is false and
        // the press stays unconsumed.
        return clickListener?.onCommentLongClick(feedCommentItem, source) ?: false
    }

    /**
     * 重置高亮状态
     */
    fun resetHighlight() {
        // Restores the constructor-time fields, not any later applyStyle arguments, because
        // applyStyle never stores its parameters.
        if (isHighlighted) {
            applyStyle(styleMode, hasBackground, colorIndex)
        }
    }

    /**
     * 应用样式，设置背景色、分割线颜色和内容文字颜色
     * @param styleMode 样式模式：0 为白色背景样式，其他为透明背景样式
     * @param hasBackground 是否使用带颜色的背景
     * @param colorIndex 背景颜色索引，仅在 hasBackground 为 true 时生效
     */
    fun applyStyle(styleMode: Int, hasBackground: Boolean, colorIndex: Int) {
        // styleMode 0 uses a background picked by colorIndex (0 or any other value) when
        // hasBackground is set, otherwise white; any other mode is transparent unless
        // hasBackground is set and colorIndex is 0. Divider and content colours depend on
        // styleMode alone.
        if (styleMode == 0) {
            if (hasBackground) {
                // 根据colorIndex选择背景颜色
                when (colorIndex) {
                    0 -> setBackgroundColor(resources.getColor(R.color.xh))
                    else -> setBackgroundColor(resources.getColor(R.color.xf))
                }
            } else {
                setBackgroundColor(resources.getColor(android.R.color.white)) // 默认白色背景
            }
            dividerView?.setBackgroundColor(resources.getColor(R.color.xl))
            contentText?.setTextColor(resources.getColor(R.color.xk)) // 内容字体颜色
        } else {
            if (hasBackground) {
                // 根据colorIndex选择背景颜色
                when (colorIndex) {
                    0 -> setBackgroundColor(resources.getColor(R.color.xg))
                    else -> setBackgroundColor(resources.getColor(android.R.color.transparent)) // 透明
                }
            } else {
                setBackgroundColor(resources.getColor(android.R.color.transparent)) // 默认透明
            }
            dividerView?.setBackgroundColor(resources.getColor(R.color.x9))
            contentText?.setTextColor(resources.getColor(R.color.x8)) // 内容字体颜色
        }
    }

    /**
     * Each call replaces the previous listener; only one is held.
     */
    fun setOnFeedCommentClickListener(onFeedCommentClickListener: OnFeedCommentClickListener) {
        this.clickListener = onFeedCommentClickListener
    }
    
    fun setOnFeedCommentReplyClickListener(onFeedCommentReplyClickListener: OnFeedCommentReplyClickListener) {
        this.replyClickListener = onFeedCommentReplyClickListener
    }

    /**
     * Reads both the flag and the count from the item, so it reflects whatever the favorite click
     * handler has just written back.
     */
    fun updateFavorite(feedCommentItem: FeedCommentItem) {
        favoriteIcon?.isSelected = feedCommentItem.isfavorite
        favoriteCount?.text = NumberUtils.formatCount(feedCommentItem.favorite)
    }

    fun updateView(activity: Activity, feedCommentItem: FeedCommentItem, source: String?) {
        avatarView?.setAuthor(feedCommentItem.user_first, false, false)
        // Type "1" with a non-empty extend marks a gift comment: extend is parsed as JSON into
        // Gift and its icon is loaded into giftImage.
        if (TextUtils.equals("1", feedCommentItem.type) && !TextUtils.isEmpty(feedCommentItem.extend)) {
            // Here the text gets the screen width minus 168 dp, against minus 120 dp in the plain
            // branch; the extra 48 dp leaves room for the shown gift image.
            contentText?.maxWidth =
                (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(64f) - DisplayUtils.dip2px(48f)) - DisplayUtils.dip2px(
                    56f
                )
            // Visibility is set per branch, so a row rebound from a gift comment to a plain one,
            // or back, shows the right state.
            if (null != giftImage && giftImage.visibility == View.GONE) {
                giftImage.visibility = View.VISIBLE
            }
            // If parsing yields null, gift?.gifticon passes null to the image loader.
            val gift = JSONUtils.fromJson(Gift::class.java, feedCommentItem.extend)
            FrescoImageLoader.getInstance().loadImage(giftImage, gift?.gifticon, "feed")
        } else {
            contentText?.maxWidth =
                (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(64f)) - DisplayUtils.dip2px(56f)
            if (null != giftImage && giftImage.visibility == View.VISIBLE) {
                giftImage.visibility = View.GONE
            }
        }
        val userFirst = feedCommentItem?.user_first
        val userSecond = feedCommentItem?.user_second
        // 点击头像跳转个人页
        avatarView?.setOnClickListener {
            ActivityJumpUtils.jumpPersonal(activity, userFirst?.getUid())
        }
        val displayText = formatReplyText(userFirst, userSecond)
        nameText?.text = displayText
        // EmojiHelper converts emoji codes in the content; a null result becomes an empty string.
        val content = EmojiHelper.getInstance().getStringEmojiText(feedCommentItem.content) ?: ""
        contentText?.text = content

        // 根据用户点赞状态显示不同样式
        updateFavorite(feedCommentItem)

        // Updates the item in place before notifying the listener: an unselected comment with
        // favorite 10 becomes selected with 11 and the listener gets true; tapping again gives 10
        // and false.
        favoriteIcon?.setOnClickListener {
            if (favoriteIcon.isSelected) {
                favoriteIcon.isSelected = false
                // 如果原来是点赞状态，取消点赞后数量减1
                feedCommentItem.favorite = feedCommentItem.favorite - 1
                feedCommentItem.isfavorite=false
            } else {
                favoriteIcon.isSelected = true
                // 如果原来不是点赞状态，点赞后数量加1
                feedCommentItem.favorite = feedCommentItem.favorite + 1
                feedCommentItem.isfavorite=true
            }
            updateFavorite(feedCommentItem)

            // 触发外部事件
            clickListener?.onFavoriteClick(feedCommentItem, favoriteIcon.isSelected)
        }

        // 处理评论点击事件
        clickLayout?.setOnClickListener {
            // Same login gate as handleLongClick: logged-out users are sent to login instead of
            // reaching the click listener.
            if (!UserUtilsLite.hasToken()) {
                ActivityJumpUtils.jumpLoginActivity(activity)
            } else {
                clickListener?.onCommentClick(feedCommentItem)
            }
        }
        // 长按事件
        clickLayout?.setOnLongClickListener {
            // Listeners are reassigned on every updateView, so each closure acts on the item most
            // recently bound.
            handleLongClick(activity, feedCommentItem, source)
        }
        
        // 绑定回复列表
        bindReplies(feedCommentItem)
        // 回复容器也需要支持长按
        repliesContainer?.setOnLongClickListener {
            // Set after bindReplies, so the replies container, the tap area and the root all share
            // one long-press path.
            handleLongClick(activity, feedCommentItem, source)
        }
        // 根节点也需要支持长按
        this.setOnLongClickListener {
            handleLongClick(activity, feedCommentItem, source)
        }
        // 显示评论时间
        timeText?.text = TimeUtils.formatTime(feedCommentItem.addtime?:"")
    }
    
    /**
     * 绑定回复列表
     */
    fun bindReplies(feedCommentItem: FeedCommentItem) {
        // 获取二级评论列表
        val replys = ArrayList<FeedCommentItem>()
        // A null comments_second is treated as an empty list.
        val commentsSecond = feedCommentItem.comments_second
        if (commentsSecond != null) {
            replys.addAll(commentsSecond)
        }
        val total = feedCommentItem.total
        
        // Old reply views are cleared only here; in the empty case the block is just hidden and
        // its earlier children stay inside the GONE layout.
        if (replys.isNotEmpty()) {
            repliesContainer?.removeAllViews()
            repliesLayout?.visibility = View.VISIBLE
            
            val userFirst = feedCommentItem.user_first
            
            // 限制显示前3条回复
            val maxRepliesToShow = 3
            // Works as min(size, 3): five replies show three, two show two.
            val repliesToShow = if (replys.size > maxRepliesToShow) {
                maxRepliesToShow
            } else {
                replys.size
            }
            
            // 显示回复内容（最多3条）
            for (i in 0 until repliesToShow) {
                val reply = replys[i]
                // These shadow the parent's users inside the loop; the click handler below still
                // uses the outer userFirst, the parent's author.
                val userFirst = reply.user_first
                val userSecond = reply.user_second
                
                // Replies without user_first are skipped and not replaced by later ones, so fewer
                // than three lines may appear.
                if (userFirst != null) {
                    // 创建单个回复的TextView
                    val replyTextView = EmojiconTextView(context)
                    // 使用默认字体颜色，不使用高亮色
                    if (styleMode == 0) {
                        // Colour follows the constructor styleMode field, matching the content
                        // colour applyStyle sets for that mode.
                        replyTextView.setTextColor(resources.getColor(R.color.xk))
                    } else {
                        replyTextView.setTextColor(resources.getColor(R.color.x8))
                    }
                    
                    // 构造回复文本
                    val prefixText = formatReplyTo(userFirst, userSecond)
                    val replyText = prefixText + reply.content
                    val spannableString = SpannableStringBuilder(replyText)
                    
                    // 只为回复前缀设置高亮色，回复内容使用默认颜色
                    val prefixLength = prefixText.length
                    // The span runs from 0 to the prefix length, so only the prefix gets the xi
                    // colour; SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing over text inserted at
                    // its edges.
                    spannableString.setSpan(
                        ForegroundColorSpan(resources.getColor(R.color.xi)),
                        0, // 从开始到前缀结束
                        prefixLength,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    
                    replyTextView.text = spannableString
                    
                    // 设置回复项之间的间距
                    if (i > 0) {
                        // The first line keeps default layout params; later lines get an 8 dp top
                        // margin.
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        params.topMargin = DisplayUtils.dip2px(8f) // 添加8dp间距
                        replyTextView.layoutParams = params
                    }
                    
                    repliesContainer?.addView(replyTextView)
                }
            }
            
            // 如果总数超过3条，显示回复总数
            if (total > maxRepliesToShow) {
                // total comes from the item, not the list size, so a comment with total 12 and
                // three loaded replies gets a footer showing 12. With attachToRoot true inflate
                // returns repliesContainer, so the footer text is found inside it.
                val tv = LayoutInflater.from(context).inflate(R.layout.yy, repliesContainer, true).findViewById<TextView>(R.id.eha)
                tv.text = StringUtils.getString(R.string.qb, total)
                // 使用默认字体颜色，不使用高亮色
                if (styleMode == 0) {
                    tv.setTextColor(resources.getColor(R.color.xk))
                } else {
                    tv.setTextColor(resources.getColor(R.color.x8))
                }
            }
            
            // 设置回复容器点击事件
            repliesContainer?.setOnClickListener {
                val comment = feedCommentItem
                // The parent comment's id is passed as both root and reply id, with its author's
                // data from the outer userFirst, not the data of any single reply.
                replyClickListener?.onReplyClick(
                    comment,
                    comment.comment_id,
                    comment.comment_id,
                    userFirst?.uid,
                    userFirst?.nickname,
                    userFirst?.avatar,
                    comment.content,
                    comment.favorite,
                    comment.isfavorite,
                    comment.addtime,
                    comment.type,
                    comment.extend
                )
            }
        } else {
            repliesLayout?.visibility = View.GONE
        }
    }
    
    /**
     * 事件监听器接口
     */
    interface OnFeedCommentClickListener {
        fun onFavoriteClick(feedCommentItem: FeedCommentItem, isFavorite: Boolean)
        /**
         * The returned value comes back through handleLongClick as the long-click result, true
         * meaning consumed.
         */
        fun onCommentLongClick(feedCommentItem: FeedCommentItem, source: String?): Boolean
        fun onCommentClick(feedCommentItem: FeedCommentItem)
    
    }
    
    /**
     * 回复列表点击事件监听器接口
     */
    interface OnFeedCommentReplyClickListener {
        /**
         * 回复列表点击事件
         * @param feedCommentItem 点击的评论项
         * @param rootCommentId 根评论ID
         * @param replyCommentId 回复评论ID
         * @param replyUserId 回复用户ID
         * @param replyUserName 回复用户名
         * @param replyUserIcon 回复用户头像
         * @param replyContent 回复内容
         * @param replyFavorite 回复点赞数
         * @param replyIsFavorite 回复是否已赞
         * @param replyAddTime 回复添加时间
         * @param replyType 回复类型
         * @param replyExtend 回复扩展信息
         */
        fun onReplyClick(
            feedCommentItem: FeedCommentItem,
            rootCommentId: String?,
            replyCommentId: String?,
            replyUserId: String?,
            replyUserName: String?,
            replyUserIcon: String?,
            replyContent: String?,
            replyFavorite: Long,
            replyIsFavorite: Boolean,
            replyAddTime: String?,
            replyType: String?,
            replyExtend: String?
        )
    }

}
