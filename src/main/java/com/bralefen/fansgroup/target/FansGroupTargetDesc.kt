/*
 * Row item carrying one piece of description text.
 */
package com.bralefen.fansgroup.target

data class FansGroupTargetDesc(val text: String) : FansGroupTargetItem()
