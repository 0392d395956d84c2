/*
 * Declares a binder callback interface with no methods of its own. asInterface returns null for a
 * null binder, returns the local object when the binder holds one under the descriptor string, and
 * otherwise wraps the binder in a proxy that only exposes it again.
 */
package app.restrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface RestrictionsCallback extends IInterface {

    public static abstract class RestrictionsCallbackStub extends Binder implements RestrictionsCallback {


        public static RestrictionsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
            if (iin != null && iin instanceof RestrictionsCallback) {
                return (RestrictionsCallback) iin;
            }
            return new RestrictionsCallbackProxy(obj);
        }

        private static class RestrictionsCallbackProxy implements RestrictionsCallback {
            private IBinder binder;
            RestrictionsCallbackProxy(IBinder binder) {
                this.binder = binder;
            }
            public IBinder asBinder() {
                return this.binder;
            }
        }

    }
}
