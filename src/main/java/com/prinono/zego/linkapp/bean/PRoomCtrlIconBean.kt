/*
 * Holds one control icon cell's enabled flag, image resource, ctrl value and label text.
 */
package com.prinono.zego.linkapp.bean

class PRoomCtrlIconBean {

    var isEnabled = true
    var iconImgRes: Int = 0
    var ctrl: String = ""
    var iconText: String = ""

}
