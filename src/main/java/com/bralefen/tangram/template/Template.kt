/*
 * Pairs a template name with its bytes. Equality and hashing use the byte contents rather than the
 * array reference, so sets of templates remove duplicates by content.
 */
package com.bralefen.tangram.template

import java.util.Arrays

class Template(val name: String, val data: ByteArray) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Template

        if (name != other.name) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        return 31 * name.hashCode() + data.contentHashCode()
    }

    override fun toString(): String {
        return "Template(name=$name, data=${Arrays.toString(data)})"
    }
}
