/*
 * Declares an empty type with no fields or methods.
 */
package com.bralefen.bean;

public class ReachExposedContactMsgNum {
}
