package com.bralefen.autoinvite

import com.bralefen.push.PushAutoInviteBean

/** The auto-invite shown now: the pushed invite it came from. */
class AutoInvite(val pushBean: PushAutoInviteBean)
