package continuation

internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: k_2? = null,
    @JvmField val onCancellation: ((Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
)
{
    fun c(): Boolean = cancelCause != null

    fun d(continuation: n<*>, cause: Throwable?) {
        cancelHandler?.let { continuation.l(it, cause) }
        onCancellation?.let { continuation.m(it, cause) }
    }
}
