/*
 * Reduces an ApplyGroupChatResult to one boolean: whether its joinCheck equals the rejected
 * constant.
 */
package com.bralefen.bossclub.title

import com.bralefen.imchat.group.ApplyGroupChatResult

class GroupChatJoinSuccess(result: ApplyGroupChatResult) {

    val isSuccess: Boolean = result.joinCheck == ApplyGroupChatResult.rejected

}
