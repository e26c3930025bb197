package com.welvelin.live

import kotlin.jvm.internal.Lambda

/**
 * Key selector that returns null for every item, whatever it receives.
 */
object PlayerDetailItemsNullKey : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
