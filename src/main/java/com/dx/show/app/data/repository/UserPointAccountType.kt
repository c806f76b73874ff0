/*
 * Gson type token that captures UserPointAccountVO for reflection-based decoding.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserPointAccountVO
import com.google.gson.reflect.TypeToken

private class UserPointAccountType : TypeToken<UserPointAccountVO>()
