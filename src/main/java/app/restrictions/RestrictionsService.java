/*
 * Declares a binder service with a single call, setCallback, and a stub that receives it. The
 * constructor attaches this object under the service descriptor. onTransact answers the interface
 * query with that descriptor and turns the first call transaction into setCallback, converting the
 * sent binder with RestrictionsCallbackStub.asInterface.
 */
package app.restrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RestrictionsService extends IInterface {
    public void setCallback(RestrictionsCallback callback);


    abstract class RestrictionsServiceStub extends Binder
            implements RestrictionsService {
        public RestrictionsServiceStub() {
            attachInterface(this,
                    "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // Only codes in the call range have the descriptor enforced; INTERFACE_TRANSACTION
            // skips the check, and any code other than the two handled ones goes to
            // Binder.onTransact.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(
                        "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(
                            "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                    return true;
                case FIRST_CALL_TRANSACTION:
                    IBinder callback = data.readStrongBinder();
                    setCallback(
                            RestrictionsCallback.RestrictionsCallbackStub.asInterface(callback));

                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

    }
}
