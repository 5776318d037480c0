/*
 * Plain holder of five public int attribute fields; the no-argument constructor zeroes four of
 * them, and the other sets only type and index.
 */
package com.bralefen.face.model;

public class EmojiAttributeModel {
    public int attrType;
    public int attrFlags;
    public int attrOffset;
    public int attrCount;
    public int attrIndex;

    public EmojiAttributeModel(){
        attrType = 0;
        attrFlags = 0;
        attrOffset = 0;
        attrCount = 0;
    }

    public EmojiAttributeModel(int type, int flags, int index){
        attrType = type;
        attrIndex = index;
    }
}
