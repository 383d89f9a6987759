package continuation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

abstract class k_2

interface n<in T> {
    fun l(handler: k_2, cause: Throwable?)
    fun m(onCancellation: (Throwable) -> Unit, cause: Throwable?)
}

object e1_2 {
    // The main dispatcher.
    fun c(): CoroutineDispatcher = Dispatchers.Main
}
