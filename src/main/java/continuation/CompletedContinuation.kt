/*
 * Holds a continuation's final result with optional cancellation handlers; a non-null cancelCause
 * marks it cancelled, and invokeHandlers runs cancelHandler before onCancellation.
 */
package continuation

internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: CancelHandler? = null,
    @JvmField val onCancellation: ((Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
)
{
    fun isCancelled(): Boolean = cancelCause != null

    fun invokeHandlers(continuation: CancellableContinuationImpl<*>, cause: Throwable?) {
        cancelHandler?.let { continuation.callCancelHandler(it, cause) }
        onCancellation?.let { continuation.callOnCancellation(it, cause) }
    }
}
