/*
 * Supplies a Gson TypeToken for Any, giving Gson a reusable Type.
 */
package com.dx.show.app.data.repository

import com.google.gson.reflect.TypeToken

class ObjectTypeToken4 : TypeToken<Any>()
