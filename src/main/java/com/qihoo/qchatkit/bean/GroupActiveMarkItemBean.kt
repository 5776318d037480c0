/*
 * Row model for group active members: type selects the row kind from the constants, and a row's
 * sectionList can hold child rows that point back through parentItemBean.
 */
package com.qihoo.qchatkit.bean

class GroupActiveMarkItemBean {
    companion object{
        const val TYPE_MEMBER_FIRST = 1
        const val TYPE_MEMBER_MARK = 2
        const val TYPE_TITLE_SECTION = 3
        const val TYPE_BLANK_DIVIDER = 5
    }

    var activeMarkBean : GroupActiveMarkBean? = null
    var type = TYPE_MEMBER_MARK
    var sectionName : String? = ""
    var position : Int = -1
    var expanded:Boolean = false
    var desc:String? = ""
    var sectionList:ArrayList<GroupActiveMarkItemBean>? = null
    var parentItemBean:GroupActiveMarkItemBean? = null
    var allowKick: Boolean = false
}
