/*
 * Adds a JSONObject check that is true when the object holds no keys.
 */
package com.bralefen.proom.virtualview

import org.json.JSONObject

fun JSONObject.isJsonEmpty() = length() <= 0
