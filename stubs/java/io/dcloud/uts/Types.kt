/* Stand-in of the uni-app x (UTS) runtime (io.dcloud.uts), which no registry serves: the JS-like types and functions that compiled plug-ins call. */
package io.dcloud.uts

import java.net.URLEncoder

/** A JS function handed to a plug-in; fnJS keeps the native wrapper made for it. */
open class UTSCallback(private val fn: (Array<out Any?>) -> Unit) {
    var fnJS: Any? = null

    fun invoke(vararg args: Any?) {
        fn(args)
    }
}

open class UTSJSONObject

open class UTSObject

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

class UTSArray<T>(items: Collection<T>) : ArrayList<T>(items)

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray(items.toList())

/** A JS Map, built from [key, value] pairs. */
open class Map<K, V>(entries: List<List<Any?>>? = null) {
    private val values = LinkedHashMap<K, V>()

    init {
        @Suppress("UNCHECKED_CAST")
        entries?.forEach { values[it[0] as K] = it[1] as V }
    }

    operator fun get(key: K): V? = values[key]

    fun set(key: K, value: V): Map<K, V> {
        values[key] = value
        return this
    }
}

open class Date {
    companion object {
        @JvmStatic
        fun now(): Number = System.currentTimeMillis()
    }
}

/** Like JS: letters, digits and - _ . ! ~ * ' ( ) stay, everything else is percent-encoded as UTF-8. */
fun encodeURIComponent(value: String): String? =
    URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'")
        .replace("%28", "(").replace("%29", ")").replace("%7E", "~")

fun Number.toString(radix: Number): String = java.lang.Long.toString(this.toLong(), radix.toInt())
