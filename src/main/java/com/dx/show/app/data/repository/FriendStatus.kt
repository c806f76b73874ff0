package com.dx.show.app.data.repository

/** The local friendship state of one user, as FriendRepository records it. */
enum class FriendStatus { FRIEND, NOT_FRIEND, REQUEST_PENDING }
