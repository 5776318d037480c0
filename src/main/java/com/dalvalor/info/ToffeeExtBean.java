/*
 * Holds an stype string; convertToGiftBean in ToffeeFaceItemBean treats "scene" as a VR scene.
 */
package com.dalvalor.info;

public class ToffeeExtBean {
    public String stype;
}
