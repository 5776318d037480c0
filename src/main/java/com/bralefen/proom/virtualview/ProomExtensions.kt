package com.bralefen.proom.virtualview

import org.json.JSONObject

fun JSONObject.isEmpty() = length() <= 0
