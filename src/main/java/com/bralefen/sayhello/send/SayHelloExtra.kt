/*
 * Sealed base type for the gift and voice extras listed by SayHelloExtraAdapter.
 */
package com.bralefen.sayhello.send

sealed class SayHelloExtra
