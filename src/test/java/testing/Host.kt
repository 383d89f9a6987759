package testing

import android.os.Looper
import example.HostActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

// The example host joins the SDK as a game does: HostApp.onCreate (robolectric.properties) calls
// WCommercialSDK.init; HostActivity registers PrintingCallBack, whose calls tests read.
val calls: MutableList<String> get() = HostActivity.PrintingCallBack.calls

fun startHost(): ActivityController<HostActivity> {
    calls.clear()
    val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
    idle()
    return controller
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
