/*
 * Gson type token for AuthRepository.CachedLoginRequest, supplying its reflected Type.
 */
package com.dx.show.app.data.repository

import com.google.gson.reflect.TypeToken

private class CachedLoginRequestType :
    TypeToken<AuthRepository.CachedLoginRequest>()
