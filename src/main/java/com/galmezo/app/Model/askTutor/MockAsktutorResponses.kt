/*
 * Builds a fixed set of five AsktutorResponse entries with preset questions and answers and no
 * network or state. Each call constructs a new list, so callers never share or alter one another's
 * copy.
 */
package com.galmezo.app.Model.askTutor

/**
 * Returns a read-only listOf result; every field is filled even though the model allows nulls, so
 * null handling is never exercised here.
 */
fun getMockAsktutorResponses(): List<AsktutorResponse> {
    // Entries run chat_1 to chat_5 with matching answer ids, and their date strings rise in list
    // order, so text order equals time order.
    return listOf(
        AsktutorResponse(
            chatId = "chat_1",
            question = "What is Kotlin?",
            answer = "Kotlin is a modern programming language that is statically typed and runs on the JVM.",
            answerId = "answer_1",
            date = "2025-03-26T10:00:00"
        ),
        AsktutorResponse(
            chatId = "chat_2",
            question = "What is Jetpack Compose?",
            answer = "Jetpack Compose is a modern Android UI toolkit that simplifies UI development.",
            answerId = "answer_2",
            date = "2025-03-26T10:05:00"
        ),
        AsktutorResponse(
            chatId = "chat_3",
            question = "What is Coroutine in Kotlin?",
            answer = "A Coroutine is a concurrency design pattern used on Kotlin for asynchronous programming.",
            answerId = "answer_3",
            date = "2025-03-26T10:10:00"
        ),
        AsktutorResponse(
            chatId = "chat_4",
            question = "What is a ViewModel in Android?",
            answer = "A ViewModel is used to store UI-related data in a lifecycle-conscious way.",
            answerId = "answer_4",
            date = "2025-03-26T10:15:00"
        ),
        AsktutorResponse(
            chatId = "chat_5",
            question = "What is the use of LiveData?",
            answer = "LiveData is a data holder class that can be observed within a given lifecycle.",
            answerId = "answer_5",
            date = "2025-03-26T10:20:00"
        )
    )
}
