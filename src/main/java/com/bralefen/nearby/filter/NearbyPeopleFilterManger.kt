/*
 * Loads and saves the people filter as JSON in preferences under a single key.
 */
package com.bralefen.nearby.filter

import com.engine.utils.JSONUtils
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite

object NearbyPeopleFilterManger {

    /**
     * Read only when nothing is stored; starts as GENDER_FEMALE.
     */
    private var defaultGender = NearbyPeopleFilter.GENDER_FEMALE
    fun load(): NearbyPeopleFilter {
        val s = PreferenceManagerLite.getString("key_nearby_people_filter_v2")
        // A stored string that fails to parse yields the default (all genders, not online-only).
        // No stored value gives defaultGender for users with a token and GENDER_ALL otherwise.
        val filter = if (s != null && s.isNotEmpty()) {
            try {
                JSONUtils.fromJson(NearbyPeopleFilter::class.java, s)
            } catch (e: Exception) {
                NearbyPeopleFilter.default
            }

        } else {
            NearbyPeopleFilter.default.copy(gender = if(UserUtilsLite.hasToken()) defaultGender else NearbyPeopleFilter.GENDER_ALL)
        }
        return filter
    }

    fun  setDefaultGender(a: Int) {
        defaultGender = a
    }

    fun save(filter: NearbyPeopleFilter) {
        val s = JSONUtils.toJson(filter)
        PreferenceManagerLite.putString("key_nearby_people_filter_v2", s)
    }
}
