/*
 * Treats a login error as a network failure when its code is in a fixed set.
 */
package com.dx.show.app.data.repository

internal fun TencentSdkLoginResult.LoginError.isNetworkFailure(): Boolean = code in
    setOf(6200, 6201, 7508, 9507, 9508, 9510, 9512, 9514, 9516, 9517, 9518, 9519, 9520, 9521, 9523, 9524, 9525)
