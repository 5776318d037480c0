/*
 * Specializes UseCase to GroupChatJoinSuccess and GroupChatParams and adds no members.
 */
package com.bralefen.bossclub.title;

import com.bralefen.kotlin.UseCase;

public abstract class JoinGroupChatUseCase extends UseCase<GroupChatJoinSuccess, GroupChatParams> {
}
