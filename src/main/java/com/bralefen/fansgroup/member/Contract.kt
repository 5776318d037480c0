package com.bralefen.fansgroup.member

/**
 * What the member page tells the fans group page that holds it.
 */
interface Contract {
    interface GroupFragmentMembertInterface {
        /** A manager removed a member from the group. */
        fun onMemberRemoved()
    }
}
