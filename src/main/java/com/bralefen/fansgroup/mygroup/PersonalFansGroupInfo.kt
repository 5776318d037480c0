package com.bralefen.fansgroup.mygroup

import com.bralefen.fansgroup.FansGroupCardView
import com.bralefen.fansgroup.beanv2.MineJoinInfo
import com.bralefen.kotlin.Either

/**
 * What the fans group page shows for one anchor: the card, the club, and the viewer's own
 * membership and score.
 */
class PersonalFansGroupInfo(
    val cardClass: FansGroupCardView.FansGroupCardClass,
    val clubId: String,
    val joined: Int,
    val mine: MineJoinInfo?,
    val fundBalance: Long,
    val levelScore: Long,
    val targetLevelScore: Long,
    val isMaxLevel: Boolean,
    val anchorUid: String
) {
    /** The chat group's id, "" while the anchor has no chat group. */
    val groupId: String
        get() = cardClass.groupChat?.groupId?.toString() ?: ""

    val memberCount: Int
        get() = cardClass.fansCount.toInt()

    /**
     * The join/renew bar shows for viewers who are not members and for valid members; an expired
     * membership (status 3) shows it only when showWhenExpired is set.
     */
    fun canShowBottom(showWhenExpired: Boolean): Boolean {
        val member = mine?.member ?: return true
        if (joined != 1) return true
        return member.status != 3 || showWhenExpired
    }
}

/** The Right value, or null for a Left or a missing result. */
val <L, R> Either<L, R>?.optRight: R?
    get() = (this as? Either.Right<R>)?.b
