/*
 * Callback that receives the ID of a selected effect.
 */
package com.bralefen.live.effect;

public interface EffectDialogListener {
    void onEffectSelected(int effectID);
}
