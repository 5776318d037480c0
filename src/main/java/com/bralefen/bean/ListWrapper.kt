/*
 * Open generic list holder; its constructor parameters are not kept as properties.
 */
package com.bralefen.bean

open class ListWrapper<T>(more: Boolean, offset: String?, data: List<T>)
