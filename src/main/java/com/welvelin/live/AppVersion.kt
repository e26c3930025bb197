package com.welvelin.live

/**
 * versionCode reads 0 when absent, so a reply without it never offers an update.
 */
data class AppVersion(
    val versionCode: Int = 0,
    val versionName: String = "",
    val apkUrl: String = ""
)
