/*
 * Declares an empty marker interface; implementing it adds no members.
 */
package com.bralefen.eastat

interface DirtySpan {
}
