/*
 * Carries a gender value as an event object, with toString showing the value.
 */
package com.bralefen.main.nearby;

public class GenderEventBusData {
    public int gender;
    public GenderEventBusData(int gender2) {
        gender = gender2;
    }

    @Override
    public java.lang.String toString() {
        return "GenderEventBusData{" +
                "gender=" + gender +
                '}';
    }
}
