/*
 * Immutable value holding two counts and an end flag, compared by value. All three fields are
 * final and set once in the constructor, so an instance never changes after creation. equals and
 * hashCode read the same three fields, so two instances that are equal always hash alike.
 */
package com.bralefen.guard.dialog.yuanzheng;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 记录上场状态
 * */
//这里定义一个普通的类
public final  class RandomExpeditionOnGongState {
    private final int currentNum;
    private final int invadeNum;
    private final boolean endInvade;

    //这是构造方法
    public RandomExpeditionOnGongState(int currentNum, int invadeNum, boolean endInvade) {
        this.currentNum = currentNum;
        this.invadeNum = invadeNum;
        this.endInvade = endInvade;
    }
    //这里重写equals的方法
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // instanceof also rejects null, and the class is final, so no subclass can make this
        // comparison asymmetric.
        if (!(o instanceof RandomExpeditionOnGongState)) return false;

        RandomExpeditionOnGongState randomExpeditionOnGongState = (RandomExpeditionOnGongState) o;

        if (currentNum != randomExpeditionOnGongState.currentNum) return false;
        if (invadeNum != randomExpeditionOnGongState.invadeNum) return false;
        return endInvade == randomExpeditionOnGongState.endInvade;
    }
    //这里重写hashCode的方法
    @Override
    public int hashCode() {
        // Standard 31-multiplier hash. For example, currentNum=2, invadeNum=3, endInvade=true
        // gives (2*31+3)*31+1 = 65*31+1 = 2016.
        int result = currentNum;
        result = 31 * result + invadeNum;
        result = 31 * result + (endInvade ? 1 : 0);
        return result;
    }
    //这里重写toString的方法
    @NotNull
    @Override
    public String toString() {
        return "RandomExpeditionOnGongState(currentNum=" + currentNum + ", invadeNum=" + invadeNum + ", endInvade=" + endInvade + ')';
    }

}
