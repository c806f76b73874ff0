package app.logging

import com.google.gson.reflect.TypeToken

/** TypeToken for Any. */
class ObjectTypeToken : TypeToken<Any>()
