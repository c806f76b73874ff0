package com.dx.show.app.core.util

/** Whether the current member may speak in a group: free, muted alone, or muted with everyone. */
enum class GroupMuteStatus { NONE, INDIVIDUAL, ALL }
