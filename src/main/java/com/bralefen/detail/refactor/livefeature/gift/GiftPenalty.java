/*
 * Holds the result of GiftGroup.getPenalty. The two-argument constructor gives type 3 with an
 * effect model and duration, and the no-argument one gives type 4.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import com.bralefen.detail.gift.model.GiftEffectModel;

public class GiftPenalty {
    public int penaltyType=3;//3:惩罚 4:取消惩罚
    public GiftEffectModel effectModel;
    public int uglyTime;

    public GiftPenalty(GiftEffectModel model,int time){
        this.effectModel=model;
        this.uglyTime=time;
    }
    public boolean isPenaltyType(){
        return penaltyType==3;
    }
    public boolean isUnPenaltyType(){
        return penaltyType==4;
    }

    public GiftPenalty(){
        penaltyType=4;
    }
}
