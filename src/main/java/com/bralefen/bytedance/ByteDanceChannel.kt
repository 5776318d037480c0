/*
 * Offers a companion-level entry point that accepts a Long time value.
 */
package com.bralefen.bytedance

class ByteDanceChannel {
   companion object{
       fun onChannelTime(time:Long){
       }
   }
}
