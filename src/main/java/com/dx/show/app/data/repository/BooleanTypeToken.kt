/*
 * Declares a Gson type token that captures the Boolean type.
 */
package com.dx.show.app.data.repository

import com.google.gson.reflect.TypeToken

class BooleanTypeToken : TypeToken<Boolean>()
