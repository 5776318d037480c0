package com.ixvavan.kuaiya.knight.activity;

import android.content.Intent;

/**
 * What the knight group settings screen does with the answer of each screen it opens for a
 * result: the picked avatar, the new name, announcement, auto-accept and join conditions, and a
 * member action (deputies, removal, applications, transfer).
 */
public interface KnightGroupSettingsResultResultCallback {
    void onAvatarPicked(int resultCode, Intent data);

    void onNameChanged(int resultCode, Intent data);

    void onAnnounceChanged(int resultCode, Intent data);

    void onAutoApplyChanged(int resultCode, Intent data);

    void onConditionChanged(int resultCode, Intent data);

    void onMemberActionDone(int resultCode, Intent data);
}
