/*
 * Declares an empty callback interface; implementers need supply no methods.
 */
package com.bralefen.fansgroup.charge

interface FansGroupRechargeCallback {
}
