/*
 * Key function that returns null for any item it is given.
 */
package com.welvelin.live

object PlayerDetailItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
