/*
 * A Robolectric test that drives the example host end to end. @Config makes HostApp the
 * application, so its onCreate starts the SDK before the activity exists. The test then builds
 * HostActivity, requests a reward ad, and runs the main looper so that posted and delayed SDK work
 * gets a chance to run.
 */
package example

import android.os.Looper
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

// Runs the example host under Robolectric: `mvn -q test -Dtest=HostRun -Dsurefire.failIfNoSpecifiedTests=false`.
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class HostRun {
    @Test
    fun run() {
        Robolectric.buildActivity(HostActivity::class.java).setup()
        // This runs work that setup posted to the main looper, for example MainThread.post blocks.
        shadowOf(Looper.getMainLooper()).idle()
        println("host: showRewardAd()")
        WCommercialSDK.showRewardAd()
        // This advances the looper clock one second, so callbacks delayed by up to one second also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("host: done")
    }
}
