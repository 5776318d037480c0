package com.bralefen.staggeredfeed

import com.bralefen.kotlin.GetServiceE

/** Makes the service a staggered feed asks for its data (lives of a category, banner cards). */
interface GetServiceFactory<P, R> {
    fun get(): GetServiceE<P, R>
}
