/*
 * Builds request params for the list: offset (default "0", from the previous response) and page
 * size num (default 20), both stored as strings.
 */
package com.bralefen.songhigh.selected

import com.bralefen.kotlin.Params

data class SongSelectedParam(private val offset: String = "0", private val num: Int = 20) : Params() {

     init {
          /*
              offset
              列表的分页 由列表请求返回
              num 每页包含视频条数
           */
          params["offset"] = offset
          params["num"] = num.toString()
     }

}
