package ad.manager;

import analytics.EventType;
import com.example.ad_lib.sdk.WCommercialSDKCallBack;
import ad.flow.AdCallback;
import ad.flow.AdInstance;
import text.Strings;

// The last argument of AdRegistry.record marks which of the optional values are left unset.
public final class CommercialEventListener implements AdCallback {
    public final String appId;

    public CommercialEventListener(String appId) {
        this.appId = appId;
    }

    @Override
    public final void onClicked(String str) {
        AdRegistry.record(str, appId, EventType.LOAD_SUCCESS, null, null, null, 56);
    }

    @Override
    public final void onComplete(String str) {
        AdRegistry.record(str, appId, EventType.LOAD_FAIL, null, null, null, 56);
    }

    @Override
    public final void onReady(AdInstance adInstance, Float f) {
        AdRegistry.record(appId, appId, EventType.REVENUE, f, null, null, 48);
    }

    @Override
    public final void onLoading() {
        AdRegistry.record(appId, appId, EventType.OPEN, null, null, null, 56);
    }

    // Ad types are matched by hash code first, then by the decoded key.
    @Override
    public final void onShown(String str) {
        if (str != null) {
            switch (str.hashCode()) {
                case -1880997073:
                    {
                        if (!str.equals(Strings.decode("", ""))) {
                            break;
                        }
                        WCommercialSDKCallBack callBack = AdSdk.callBack;
                        if (callBack != null) {
                            callBack.onRewardVideoShow(AdInfoFactory.toAdType(appId));
                        }
                        AdRegistry.record(str, appId, EventType.SHOW, null, null, null, 56);
                        AdSdk.postDismissLoading();
                        break;
                    }
                case -1999289321:
                    {
                        if (!str.equals(Strings.decode("", ""))) {
                            break;
                        }
                        AdRegistry.record(str, appId, EventType.SHOW, null, null, null, 56);
                        AdSdk.postDismissLoading();
                        break;
                    }
                case -1842536857:
                    {
                        if (!str.equals(Strings.decode("", ""))) {
                            break;
                        }
                        AdRegistry.record(str, appId, EventType.SHOW, null, null, null, 56);
                        AdSdk.postDismissLoading();
                        break;
                    }
                case -2130463047:
                    {
                        if (!str.equals(Strings.decode("", ""))) {
                            break;
                        }
                        WCommercialSDKCallBack callBack = AdSdk.callBack;
                        if (callBack != null) {
                            callBack.onInterstitialShow(AdInfoFactory.toAdType(appId));
                        }
                        AdRegistry.record(str, appId, EventType.SHOW, null, null, null, 56);
                        AdSdk.postDismissLoading();
                        break;
                    }
                case 1951953708:
                    {
                        if (!str.equals(Strings.decode("", ""))) {
                            break;
                        }
                        WCommercialSDKCallBack callBack = AdSdk.callBack;
                        if (callBack != null) {
                            callBack.onBannerShow();
                        }
                        AdSdk.postDismissLoading();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public final void onShowFailed(Integer num, String str, String adType) {
        AdRegistry.record(adType, appId, EventType.FAIL, null, num, str, 8);
        if (adType != null) {
            switch (adType.hashCode()) {
                case -1880997073:
                    if (adType.equals(Strings.decode("", ""))) {
                        WCommercialSDKCallBack callBack = AdSdk.callBack;
                        if (callBack != null)
                            callBack.onRewardVideoShowFail(str, AdInfoFactory.toAdType(appId));
                        AdSdk.postDismissLoading();
                    }
                    return;
                case -1999289321:
                    if (adType.equals(Strings.decode("", "")))
                        AdSdk.postDismissLoading();
                    return;
                case -2130463047:
                    if (adType.equals(Strings.decode("", ""))) {
                        WCommercialSDKCallBack callBack = AdSdk.callBack;
                        if (callBack != null)
                            callBack.onInterstitialShowFail(str, AdInfoFactory.toAdType(appId));
                        AdSdk.postDismissLoading();
                    }
                    return;
                case 1951953708:
                    {
                        if (adType.equals(Strings.decode("", ""))) {
                            WCommercialSDKCallBack callBack = AdSdk.callBack;
                            if (callBack != null)
                                callBack.onBannerShowFail(str);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public final void onClosed(boolean finished, String str) {
        AdRegistry.record(str, appId, EventType.CLOSE, null, null, null, 56);
        if (str != null) {
            switch (str.hashCode()) {
                case -1880997073:
                    if (str.equals(Strings.decode("", ""))) {
                        WCommercialSDKCallBack callBack = AdSdk.callBack;
                        if (finished) {
                            if (callBack != null)
                                callBack.onRewardVideoFinish(AdInfoFactory.toAdType(appId));
                        } else if (callBack != null) {
                            callBack.onRewardVideoClose(AdInfoFactory.toAdType(appId));
                        }
                        AdSdk.postDismissLoading();
                    }
                    return;
                case -1999289321:
                case -1842536857:
                case 1951953708:
                    str.equals(Strings.decode("", ""));
                    return;
                case -2130463047:
                    if (str.equals(Strings.decode("", ""))) {
                        WCommercialSDKCallBack callBack = AdSdk.callBack;
                        if (callBack != null)
                            callBack.onInterstitialClose(AdInfoFactory.toAdType(appId));
                        AdSdk.postDismissLoading();
                    }
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onLoadFailed(Integer code, String str, Float f) {
        AdRegistry.recordWithValue(appId, appId, EventType.SKIP, f, code, str);
        AdRegistry.recordWithValue(appId, appId, EventType.VALUE, f, code, str);
    }
}
