package app.model

/**
 * The actions of the messages tab's add menu.
 */
enum class BridgeRequest {
    CREATE_GROUP,
    ADD_FRIEND,
    SCAN,
    WHITE_BOARD,
    RECEIVE_PAYMENT
}
