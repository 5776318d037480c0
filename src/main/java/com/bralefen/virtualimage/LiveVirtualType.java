package com.bralefen.virtualimage;

public enum LiveVirtualType {
    virtual,//虚拟换装
    list,//可播放的孔明灯列表
    modify//换装信息变更
}
