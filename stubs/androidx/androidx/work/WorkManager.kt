// Stand-in for androidx.work (served only as an AAR), written for this project (not the vendor's code).
package androidx.work

import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future

class OneTimeWorkRequest private constructor(val workerClass: Class<out ListenableWorker>) {
    val id: UUID = UUID.randomUUID()

    class Builder(private val workerClass: Class<out ListenableWorker>) {
        fun build() = OneTimeWorkRequest(workerClass)
    }
}

class WorkContinuation internal constructor(private val manager: WorkManager, private val request: OneTimeWorkRequest) {
    fun enqueue() = manager.run(request)
}

// Runs each enqueued worker at once on a background thread (no constraints, no retries).
class WorkManager private constructor(private val context: Context) {
    fun beginWith(request: OneTimeWorkRequest) = WorkContinuation(this, request)

    internal fun run(request: OneTimeWorkRequest) {
        results[request.id] = executor.submit<ListenableWorker.Result> {
            val worker = request.workerClass.getConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(context, WorkerParameters(request.id)) as Worker
            try {
                worker.doWork()
            } catch (e: Exception) {
                ListenableWorker.Result.failure()
            }
        }
    }

    // Waits for that request's worker to finish and returns its Result; null if it was never enqueued.
    fun getResult(id: UUID): ListenableWorker.Result? = results[id]?.get()

    // The ids of every request enqueued so far.
    fun enqueuedIds(): Set<UUID> = results.keys.toSet()

    companion object {
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "WorkManager").apply { isDaemon = true } }
        private val results = ConcurrentHashMap<UUID, Future<ListenableWorker.Result>>()

        @JvmStatic
        fun getInstance(context: Context) = WorkManager(context.applicationContext)
    }
}
