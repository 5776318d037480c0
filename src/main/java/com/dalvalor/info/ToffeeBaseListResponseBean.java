/*
 * Generic list response envelope holding an error number, a message and a list of T items.
 */
package com.dalvalor.info;

import java.util.ArrayList;

public class ToffeeBaseListResponseBean<T> {
    public int errno;
    public String msg;
    public ArrayList<T> data;
}
