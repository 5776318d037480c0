/*
 * Response bean that wraps a nullable list of ExpeditionAuthorBean entries.
 */
package com.bralefen.guard.dialog.bean

import com.lidroid.xutils.BaseBean

class GuardInvadeBean :BaseBean(){
    var liveInfoList: List<ExpeditionAuthorBean>? = null
}
