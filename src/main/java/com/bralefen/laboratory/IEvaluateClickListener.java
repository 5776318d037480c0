/*
 * Single-method callback carrying a name, title and integer type.
 */
package com.bralefen.laboratory;

public interface IEvaluateClickListener {
    void onEvaluate(String name,String title,int type);
}
