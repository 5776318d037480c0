/*
 * Binds the watched-feed service to a network call on HttpConstant.HOST plus the given path.
 * Responses are parsed with focusDataParseFun into FocusData.
 */
package com.bralefen.feeds.watched

import com.bralefen.bean.feed.FocusData
import com.bralefen.home.channels.hot.focusDataParseFun
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

open class GetWatchedFeedServiceImpl(path: String) : LiveServiceNet<FocusData, GetWatchedFeedService.Param>("https://" + HttpConstant.HOST + path, ::focusDataParseFun, FocusData::class.java) , GetWatchedFeedService
