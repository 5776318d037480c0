/*
 * Builds the data for a personal fans-group page by running two independent requests, the anchor's
 * club card and the anchor's group chat, and joining their results in local closures. Each
 * callback stores its result in a shared local variable and calls checkCard. checkCard reports
 * only once the card result exists, and adds chat info if the group result has succeeded by then.
 * Turning the card into PersonalFansGroupInfo also updates ClubBeanCache with the viewer's
 * membership.
 */
package com.bralefen.fansgroup.mygroup

import com.bralefen.bean.AuthorGroupBean
import com.bralefen.bean.ClubBean
import com.bralefen.fansgroup.ClubBeanCache
import com.bralefen.fansgroup.FansGroupCardView
import com.bralefen.fansgroup.beanv2.ClubCardData
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.fansgroup.member.toVipInfo
import com.bralefen.fansgroup.tasks.usecase.AuthorGroupParams
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

/**
 * 获取粉丝团信息
 * 1. 组合粉丝团页需要的数据，主播信息、粉丝团、我的成员等信息
 * 2. 获取群聊id 和群聊状态（是否加入、是否加入在审核、还未加入）
 * 3. 粉丝团用户信息更新时，同步 ClubBeanCache
 */
class GetPersonalFansGroupUseCase(
    private val getPersonalFansGroupService: GetService<GetPersonalFansGroupParams, ClubCardData>,
    private val groupService: GetService<AuthorGroupParams, AuthorGroupBean>
) : UseCase<PersonalFansGroupInfo, GetPersonalFansGroupParams>() {

    override fun run(
        params: GetPersonalFansGroupParams,
        onResult: (Either<Failure, PersonalFansGroupInfo>) -> Unit
    ) {
        // Each result stays null until its request calls back, and the two callbacks can arrive in
        // either order.
        var authorBeanResult: Either<Failure, AuthorGroupBean>? = null
        var fansCardResult: Either<Failure, PersonalFansGroupInfo>? = null

        fun handleError(error: Failure) {
            onResult(Either.Left(error))
        }

        fun handleSuccess(fansGroupInfo: PersonalFansGroupInfo) {
            // A failed or still-pending group lookup leaves groupChat unset, so the card is still
            // reported on its own.
            val oldBean = authorBeanResult.optRight
            if (oldBean != null) {
                fansGroupInfo.cardClass.groupChat = (
                    GroupChat(
                        oldBean.gid,
                        oldBean.gname,
                        oldBean.avatar,
                        getJoinStatus(oldBean)
                    )
                )
            }

            onResult(Either.Right(fansGroupInfo))
        }

        // Reports whenever the fans card result is present; group chat info is attached if already loaded
        val checkCard = {
            val card = fansCardResult
            if (card != null) {
                // If the card arrives first, it is reported without chat. The later group callback
                // then reports the same object again with groupChat set, so onResult can fire
                // twice; a card failure is likewise reported again.
                card.fold({ handleError(it) }) { handleSuccess(it) }
            }
        }

        val chatParams = AuthorGroupParams(params.anchorUid)
        // The identity transform keeps the whole AuthorGroupBean for handleSuccess.
        groupService.execute(chatParams, {
            authorBeanResult = it
            checkCard()
        }) { it }

        // The transform runs only on a parsed card, so the cache is synced before the page result
        // is reported.
        getPersonalFansGroupService.execute(params, {
            fansCardResult = it
            checkCard()
        }) { clubCard ->
            syncClubCache(clubCard)
            buildPersonalInfo(clubCard, params)
        }
    }

    private fun syncClubCache(clubCard: ClubCardData) {
        // Without an anchor uid the cache is neither updated nor cleared.
        val anchorUid = clubCard.anchor?.uid ?: return
        val mine = clubCard.mine
        if (mine != null && mine.isValidMember()) {
            // A valid member whose card lacks club data leaves the existing cache entry untouched.
            val club = clubCard.club ?: return
            val clubBean = ClubBean().apply {
                anchor_uid = anchorUid
                club_id = club.club_id
                club_name = club.club_name
                // Member level falls back to 0 when the member or level is absent.
                member_level = clubCard.mine?.member?.level ?: 0
                vip_user = mine.member.vip_user
                vip_name = mine.member.vip_name
                vip_position = mine.member.vip_position
            }
            ClubBeanCache.getInstance().putClubBean(anchorUid, clubBean)
        } else {// 如果不是会员，则删除缓存的数据
            ClubBeanCache.getInstance().removeClubBean(anchorUid)
        }
    }

    /**
     * Membership wins over a pending application: isIn and isApplied_today both true still gives
     * 1, and neither gives 2.
     */
    private fun getJoinStatus(bean: AuthorGroupBean): Int {
        return when {
            bean.isIn -> 1
            bean.isApplied_today -> 3
            else -> 2
        }
    }

    /**
     * Flattens the anchor, club, rank and mine sections into the card view model and the page
     * info; month score and rank are widened to Long.
     */
    fun buildPersonalInfo(
        clubCardData: ClubCardData,
        params: GetPersonalFansGroupParams
    ): PersonalFansGroupInfo {
        val anchor = clubCardData.anchor
        val clubInfo = clubCardData.club
        val mineJoinInfo = clubCardData.mine
        val clubRank = clubCardData.club_rank
        val memberInfo = mineJoinInfo.member
        // imChatStyle and rankStyle come from the request params, not from the card response.
        val card = FansGroupCardView.FansGroupCardClass(
            anchor.uid,
            clubInfo.club_id,
            anchor.verifiedName,
            anchor.avatar,
            clubInfo.stageConfig,
            clubInfo.members,
            clubInfo.club_description,
            clubInfo.level,
            clubInfo.level_score,
            clubInfo.colonel_uid,
            clubInfo.target_level_score,
            clubInfo.isMaxLevel,
            clubRank.month_level_score.toLong(),
            clubRank.month_rank.toLong(),
            clubInfo.club_name,
            params.uid,
            memberInfo.toVipInfo(),
            imChatStyle = params.imChatStyle,
            joinedStatus = mineJoinInfo.joined,
            rankStyle = params.rankStyle
        )

        val personalFansGroup = PersonalFansGroupInfo(
            card,
            clubInfo.club_id,
            clubCardData.mine.joined,
            mineJoinInfo,
            clubCardData.fund_balance,
            memberInfo.level_score,
            memberInfo.target_level_score,
            memberInfo.isMaxLevel,
            anchor.uid
        )
        return personalFansGroup;
    }
}
