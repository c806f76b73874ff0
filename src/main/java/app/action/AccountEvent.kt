/*
 * Closed set of account actions, so a when expression over them can be exhaustive.
 */
package app.action

sealed interface AccountEvent {
    data object AccountNavigateBack : AccountEvent
    data object OpenPasswordSettings : AccountEvent
    data object OpenChangePhone : AccountEvent
    data object OpenAccountCancellation : AccountEvent
    data object UnbindWeChatLogin : AccountEvent
}
