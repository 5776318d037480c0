/*
 * Callback with one method that takes no arguments and carries no data.
 */
package com.bralefen.main.nearby.partyroom

interface PartyRoomDataLoaderListener {

    fun onDataLoaded()

}
