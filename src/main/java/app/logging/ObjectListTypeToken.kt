package app.logging

import com.google.gson.reflect.TypeToken

/** TypeToken for ArrayList<Any>. */
class ObjectListTypeToken : TypeToken<ArrayList<Any>>()
