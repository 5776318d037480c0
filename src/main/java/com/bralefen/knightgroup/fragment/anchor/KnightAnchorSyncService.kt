package com.bralefen.knightgroup.fragment.anchor

import com.bralefen.network.PaymentServiceX

/**
 * 同步圈宠列表接口
 */
object KnightAnchorSyncService : PaymentServiceX<KnightAnchorSyncResult, KnightAnchorSyncParams>(
    url = "/Knight/Club/setLovedAuthor?f=wuye_android",
    handler = { KnightAnchorSyncResult(true) },
    showToast = false,
)
