/*
 * Declares an empty bean type with no fields or methods.
 */
package com.bralefen.bean;

public class YoukeBean {
}
