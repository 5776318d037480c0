package com.dalvalor.manager;

/** Kind of camera material: face effects or gift effects. The value is sent to the server and keys the caches. */
public enum ToffeeCategoryType {
    faceu("faceu"),
    gift("gift");

    private final String value;

    ToffeeCategoryType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
