package ad.flow

/**
 * Events of one ad, from the network adapter up to the SDK's listeners.
 */
interface AdCallback {
    fun onClicked(adType: String?)
    fun onLoading()
    fun onComplete(adType: String?)
    fun onLoadFailed(code: Int? = null, message: String? = null, time: Float? = null)
    fun onReady(ad: AdInstance?, time: Float?)
    fun onShown(adType: String? = null)
    fun onShowFailed(code: Int? = null, message: String? = null, adType: String? = null)
    fun onClosed(finished: Boolean, adType: String?)
}
