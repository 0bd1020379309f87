/*
 * Names an Android resource and its type, with bool and string variants and an empty failure
 * marker.
 */
package com.pridalio.android.gamebase.base

internal sealed class Resource(val name : String, val type : String) {
    class BoolResource(name : String, val value : Boolean = false) : Resource(name, "bool")
    class StringResource(name : String, val value : String = "") : Resource(name, "string")
    object EmptyResource : Resource("", "")
}
