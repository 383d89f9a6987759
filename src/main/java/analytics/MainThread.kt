/*
 * Runs blocks on the main thread. post always queues the block, while runOnMain runs it inline
 * when already on main.
 */
package analytics

import android.os.Handler
import android.os.Looper

object MainThread {
    val handler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else post(block)
    }
}
