package app.model

/** Who wrote a smart-answer message (PritaRixMessageItem): the user's question or the assistant's reply. */
enum class MessageRole { USER, ASSISTANT }
