package app.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BinderProxy;
import binder.BinderStub;
import binder.ParcelHelper;

public interface ReferrerService extends IInterface {

    public Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    static abstract class Stub extends BinderStub implements ReferrerService {
        public static ReferrerService asInterface(IBinder binder) {
            if(binder==null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if(iInterface instanceof ReferrerService)
                return (ReferrerService)iInterface;
            return new Proxy(binder);
        }

        public static class Proxy extends BinderProxy implements ReferrerService {
            Proxy(IBinder binder) {
                super(binder);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = obtainData();
                ParcelHelper.writeBundle(data, bundle);
                Parcel reply = transact(data);
                Bundle result = ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                reply.recycle();
                return result;
            }
        }
    }
}
