/*
 * Process-wide user fields, defaulting to zero and null until assigned.
 */
package com.fenberel.objects

object UserDatas {
    var isPremiumUser = 0
    var userMid: String? = null
    var userLanguage: String? = null

}
