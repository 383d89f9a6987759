package ad.manager;

import analytics.EventType;
import com.example.ad_lib.sdk.WCommercialSDKCallBack;
import flow.AdCallback;
import ad.flow.AdInstance;
import text.Strings;

// The last argument of AdRegistry.record marks which of the optional values are left unset.
public final class CommercialEventListener implements AdCallback {
    public final String appId;

    public CommercialEventListener(String appId) {
        this.appId = appId;
    }

    @Override
    public final void reportLoad(String str) {
        AdRegistry.record(str, appId, EventType.LOAD, null, null, null, 56);
    }

    @Override
    public final void reportError(String str) {
        AdRegistry.record(str, appId, EventType.ERROR, null, null, null, 56);
    }

    @Override
    public final void reportBid(AdInstance adInstance, Float f) {
        AdRegistry.record(appId, appId, EventType.BID, f, null, null, 48);
    }

    @Override
    public final void reportInit() {
        AdRegistry.record(appId, appId, EventType.INIT, null, null, null, 56);
    }

    // Ad types are matched by hash code first, then by the decoded key.
    @Override
    public final void dispatchShowEvent(String str) {
        if (str != null) {
            switch (str.hashCode()) {
                case -1880997073:
                    {
                        if (!str.equals(Strings.decode("", ""))) {
                            break;
                        }
                        WCommercialSDKCallBack callBack = AdManager.callBack;
                        if (callBack != null) {
                            callBack.onRewardVideoShow(AdTypes.INSTANCE.createAdInfo(appId));
                        }
                        AdRegistry.record(str, appId, EventType.SHOW, null, null, null, 56);
                        AdManager.postDismissLoading();
                        break;
                    }
                case -1999289321:
                    {
                        if (!str.equals(Strings.decode("", ""))) {
                            break;
                        }
                        AdRegistry.record(str, appId, EventType.SHOW, null, null, null, 56);
                        AdManager.postDismissLoading();
                        break;
                    }
                case -1842536857:
                    {
                        if (!str.equals(Strings.decode("", ""))) {
                            break;
                        }
                        AdRegistry.record(str, appId, EventType.SHOW, null, null, null, 56);
                        AdManager.postDismissLoading();
                        break;
                    }
                case -2130463047:
                    {
                        if (!str.equals(Strings.decode("", ""))) {
                            break;
                        }
                        WCommercialSDKCallBack callBack = AdManager.callBack;
                        if (callBack != null) {
                            callBack.onInterstitialShow(AdTypes.INSTANCE.createAdInfo(appId));
                        }
                        AdRegistry.record(str, appId, EventType.SHOW, null, null, null, 56);
                        AdManager.postDismissLoading();
                        break;
                    }
                case 1951953708:
                    {
                        if (!str.equals(Strings.decode("", ""))) {
                            break;
                        }
                        WCommercialSDKCallBack callBack = AdManager.callBack;
                        if (callBack != null) {
                            callBack.onBannerShow();
                        }
                        AdManager.postDismissLoading();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public final void dispatchShowFailure(Integer num, String str, String adType) {
        AdRegistry.record(adType, appId, EventType.SHOW_FAILED, null, num, str, 8);
        if (adType != null) {
            switch (adType.hashCode()) {
                case -1880997073:
                    if (adType.equals(Strings.decode("", ""))) {
                        WCommercialSDKCallBack callBack = AdManager.callBack;
                        if (callBack != null)
                            callBack.onRewardVideoShowFail(str, AdTypes.INSTANCE.createAdInfo(appId));
                        AdManager.postDismissLoading();
                    }
                    return;
                case -1999289321:
                    if (adType.equals(Strings.decode("", "")))
                        AdManager.postDismissLoading();
                    return;
                case -2130463047:
                    if (adType.equals(Strings.decode("", ""))) {
                        WCommercialSDKCallBack callBack = AdManager.callBack;
                        if (callBack != null)
                            callBack.onInterstitialShowFail(str, AdTypes.INSTANCE.createAdInfo(appId));
                        AdManager.postDismissLoading();
                    }
                    return;
                case 1951953708:
                    {
                        if (adType.equals(Strings.decode("", ""))) {
                            WCommercialSDKCallBack callBack = AdManager.callBack;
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
    public final void dispatchCloseEvent(boolean finished, String str) {
        AdRegistry.record(str, appId, EventType.CLOSE, null, null, null, 56);
        if (str != null) {
            switch (str.hashCode()) {
                case -1880997073:
                    if (str.equals(Strings.decode("", ""))) {
                        WCommercialSDKCallBack callBack = AdManager.callBack;
                        if (finished) {
                            if (callBack != null)
                                callBack.onRewardVideoFinish(AdTypes.INSTANCE.createAdInfo(appId));
                        } else if (callBack != null) {
                            callBack.onRewardVideoClose(AdTypes.INSTANCE.createAdInfo(appId));
                        }
                        AdManager.postDismissLoading();
                    }
                    return;
                case -1999289321:
                case -1842536857:
                case 1951953708:
                    str.equals(Strings.decode("", ""));
                    return;
                case -2130463047:
                    if (str.equals(Strings.decode("", ""))) {
                        WCommercialSDKCallBack callBack = AdManager.callBack;
                        if (callBack != null)
                            callBack.onInterstitialClose(AdTypes.INSTANCE.createAdInfo(appId));
                        AdManager.postDismissLoading();
                    }
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public final void reportBanner(Integer code, String str, Float f) {
        AdRegistry.recordWithValue(appId, appId, EventType.BANNER, f, code, str);
        AdRegistry.recordWithValue(appId, appId, EventType.BANNER_REPORT, f, code, str);
    }
}
