/*
 * Background work that the messaging service enqueues for data messages; it logs one debug line
 * and reports success, so WorkManager does not retry it.
 */
package com.example.ad_lib.firebase

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import text.Strings

class MyWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        @JvmField
        val logTag = Strings.decode("", "")
    }

    override fun doWork(): Result {
        Log.d(logTag, Strings.decode("", ""))
        return Result.success()
    }
}
