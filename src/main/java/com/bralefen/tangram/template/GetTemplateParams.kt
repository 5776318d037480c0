/*
 * Holds a template key and its download url, with isZip defaulting to true.
 */
package com.bralefen.tangram.template

data class GetTemplateParams(val key: String, val url: String, val isZip: Boolean = true)
