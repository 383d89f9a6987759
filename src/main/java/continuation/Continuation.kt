/*
 * Declares an abstract cancel handler and an interface for invoking cancellation callbacks.
 */
package continuation

abstract class CancelHandler

interface CancellableContinuationImpl<in T> {
    fun callCancelHandler(handler: CancelHandler, cause: Throwable?)
    fun callOnCancellation(onCancellation: (Throwable) -> Unit, cause: Throwable?)
}
