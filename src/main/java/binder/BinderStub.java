package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

// Service side of a binder interface: the Binder is its own IInterface.
public class BinderStub extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
