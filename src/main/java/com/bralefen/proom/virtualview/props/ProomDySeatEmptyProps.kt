/*
 * Props for the empty state of a seat. create copies the seat index and the host and guest flags
 * given by the caller into the object before initProps parses the JSON.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

class ProomDySeatEmptyProps private constructor(jsonObj: JSONObject) : ProomDyViewGroupProps(jsonObj) {

    /**
     * -1 is the default for a seat that was never set. create always overwrites it.
     */
    var seat = -1
    var asHost = false
    var asGuest = true

	companion object {
		fun create(jsonObj: JSONObject, seat: Int, asHost: Boolean,asGuest: Boolean): ProomDySeatEmptyProps {
			val viewProps = ProomDySeatEmptyProps(jsonObj)
			viewProps.seat = seat
			viewProps.asHost = asHost
			viewProps.asGuest = asGuest
			viewProps.initProps(jsonObj)
			return viewProps
		}
	}


}
