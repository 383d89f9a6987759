package example

import android.app.Application
import com.example.ad_lib.sdk.WCommercialSDK

// The game's Application: starts the SDK, which reads assets/wsdk_config.json.
class HostApp : Application() {
    override fun onCreate() {
        super.onCreate()
        WCommercialSDK.setOpenLog(true)
        WCommercialSDK.init(this)
        println("host: SDK started")
    }
}
