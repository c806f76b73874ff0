/*
 * Default heartbeat interval in seconds, which `LiveJoinVO` uses when no interval is supplied.
 */
package com.dx.show.app.data.model.entities

const val DEFAULT_LIVE_HEARTBEAT_SECONDS = 30L
