/*
 * Gson type token that captures the plain Any type.
 */
package com.dx.show.app.data.repository

import com.google.gson.reflect.TypeToken

class AnyTypeToken : TypeToken<Any>()
