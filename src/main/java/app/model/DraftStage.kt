package app.model

/**
 * Where a pending publication stands: being edited, awaiting payment, being published, or done.
 */
enum class DraftStage {
    EDITING,
    PAYMENT,
    PUBLISHING,
    PUBLISHED
}
