// Stand-in for androidx.lifecycle:lifecycle-process (served only as an AAR), written for this project (not the vendor's code).
package androidx.lifecycle

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.os.Bundle

// Follows the app's activities: the first started activity moves it to STARTED (ON_START), the last stopped one back to CREATED (ON_STOP).
class ProcessLifecycleOwner private constructor() : LifecycleOwner {
    private val observers = LinkedHashMap<LifecycleObserver, LifecycleEventObserver>()
    private var state = Lifecycle.State.CREATED
    private var startedCount = 0

    override val lifecycle: Lifecycle = object : Lifecycle() {
        override val currentState: State get() = state

        override fun addObserver(observer: LifecycleObserver) {
            if (observer in observers) return
            val adapted = Lifecycling.lifecycleEventObserver(observer)
            observers[observer] = adapted
            adapted.onStateChanged(this@ProcessLifecycleOwner, Event.ON_CREATE)
            if (state == State.STARTED) adapted.onStateChanged(this@ProcessLifecycleOwner, Event.ON_START)
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }
    }

    private fun dispatch(event: Lifecycle.Event) {
        state = event.targetState
        observers.values.toList().forEach { it.onStateChanged(this, event) }
    }

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            if (startedCount++ == 0) dispatch(Lifecycle.Event.ON_START)
        }

        override fun onActivityStopped(activity: Activity) {
            if (--startedCount == 0) dispatch(Lifecycle.Event.ON_STOP)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        private val instance = ProcessLifecycleOwner()
        private var application: Application? = null

        // Registers on the current application (again if it changed, e.g. from one Robolectric test to the next).
        @JvmStatic
        fun get(): LifecycleOwner {
            val app = ActivityThread.currentApplication()
            if (app !== application) {
                application = app
                instance.startedCount = 0
                instance.state = Lifecycle.State.CREATED
                app.registerActivityLifecycleCallbacks(instance.callbacks)
            }
            return instance
        }
    }
}
