/*
 * Gson type token for Any, used to parse JSON without a specific target class.
 */
package com.dx.show.app.data.repository

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
