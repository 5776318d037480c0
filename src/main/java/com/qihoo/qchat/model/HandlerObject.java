/*
 * Bundles four generically typed public values into one object for passing together.
 */
package com.qihoo.qchat.model;

public class HandlerObject<T, S, P, Q> {
    public T callback;
    public S data;
    public P returnInt;
    public Q returnString;
}
