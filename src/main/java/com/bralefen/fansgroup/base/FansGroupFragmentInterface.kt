/*
 * Declares an empty interface; implementing types gain no required members.
 */
package com.bralefen.fansgroup.base

interface FansGroupFragmentInterface {
}
