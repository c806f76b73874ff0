package com.dx.show.app.core.util

/**
 * What a group's mute prompt shows, as MuteStateFlows.observeDismissal gives it: nothing, the muted prompt, or
 * nothing because the user dismissed the prompt for that group. Written for MuteStateFlows, which names these stages.
 */
enum class PermissionPromptStage { NONE, MUTED, DISMISSED }
