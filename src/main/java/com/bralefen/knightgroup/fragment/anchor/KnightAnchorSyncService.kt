package com.bralefen.knightgroup.fragment.anchor

import com.bralefen.network.PaymentServiceX

/**
 * 同步圈宠列表接口
 */
object KnightAnchorSyncService : PaymentServiceX<KnightAnchorSyncResult, KnightAnchorSyncParams>(
    path = "/Knight/Club/setLovedAuthor?f=wuye_android",
    parse = { KnightAnchorSyncResult(true) },
    showToast = false,
)
