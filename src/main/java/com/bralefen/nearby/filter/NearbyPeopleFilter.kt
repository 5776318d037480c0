/*
 * Immutable filter of gender and online-only, with derived flags for the views and a numeric
 * status for logging.
 */
package com.bralefen.nearby.filter

data class NearbyPeopleFilter(val gender : Int, val onLine: Boolean) {
    companion object {
        const val GENDER_ALL = 0
        const val GENDER_MALE = 1
        const val GENDER_FEMALE = 2
        const val STATUS_ALL = 0
        const val STATUS_ONLINE = 1

        private val DEFAULT_FILTER =
            NearbyPeopleFilter(GENDER_ALL, false)

        val default
            get() = DEFAULT_FILTER

    }

    val selectAll get() = gender == GENDER_ALL
    val selectMale get() = gender == GENDER_MALE
    val selectFeMal get() = gender == GENDER_FEMALE
    /**
     * onLine true gives STATUS_ONLINE (1); false gives STATUS_ALL (0).
     */
    val status get() = if (onLine) STATUS_ONLINE else STATUS_ALL
}
