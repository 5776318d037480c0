/*
 * Holds the start and end scores and rank positions of both arena sides after a fight, and works
 * out each side's win from its score change.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.comment.VirtualPKInfo
import java.util.ArrayList

class ArenaEndInfo:Parcelable {

    var challengeBeginScore = 0L
    var challengeEndScore = 0L
    var defendBeginScore = 0L
    var defendEndScore = 0L
    var defendBeginIndex: Long = 0
    var defendEndIndex: Long = 0
    var challengeBeginIndex: Long = 0
    var challengeEndIndex: Long = 0
    var inRank = true
    var winEffect: String? = null
    var titleList: ArrayList<VirtualPKInfo.FailHint>? = null
    var winStatus: Boolean = true

    /**
     * Equal scores count as a win. Begin 100 and end 100 gives 0, so the result is true, while end
     * 90 gives -10 and false. isDefendWin uses the same rule.
     */
    fun isChallengeWin():Boolean{
        return challengeEndScore - challengeBeginScore >= 0
    }

    fun isDefendWin():Boolean{
        return defendEndScore - defendBeginScore >= 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {

    }


}
