/*
 * Holds one process-wide BossClubInterface. setImplementation replaces it unless initialized is
 * true, and getImplementation returns null until one is set.
 */
package com.bralefen.bossclub

object InjectHelper {

    private var initialized = false

    private var implementation: BossClubInterface? = null

    fun setImplementation(impl: BossClubInterface) {
        if (initialized) {
            return
        }
        implementation = impl
    }

    fun getImplementation() = implementation
}
