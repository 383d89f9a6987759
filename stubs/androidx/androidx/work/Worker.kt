// Stand-in for androidx.work (served only as an AAR), written for this project (not the vendor's code).
package androidx.work

import android.content.Context
import java.util.UUID

class WorkerParameters(val id: UUID)

abstract class ListenableWorker(context: Context, params: WorkerParameters) {
    val applicationContext: Context = context.applicationContext
    val id: UUID = params.id

    /**
     * Unlike WorkManager's Result, this stub has no retry() and no output Data.
     */
    class Result private constructor(private val name: String) {
        override fun toString() = name

        companion object {
            private val SUCCESS = Result("Success")
            private val FAILURE = Result("Failure")

            @JvmStatic
            fun success() = SUCCESS

            @JvmStatic
            fun failure() = FAILURE
        }
    }
}

abstract class Worker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    abstract fun doWork(): Result
}
