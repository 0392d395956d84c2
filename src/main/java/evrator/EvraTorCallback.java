package evrator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Callback interface for TrustedWebActivities. */
public interface EvraTorCallback extends IInterface {

    public static abstract class Stub extends Binder implements EvraTorCallback {
        /**
         * Returns null for a null binder. The descriptor string must match the one the remote side
         * registers; otherwise the same-process lookup finds nothing and a Proxy is built instead.
         */
        public static EvraTorCallback asInterface(IBinder binder) {
            if (binder == null) return null;

            //Returns the local implementation if the Binder object lives in this process.
            IInterface iInterface = binder.queryLocalInterface("android.support.customtabs.trusted.IEvraTorCallback");

            //If the Binder object is in the same process, just get and return it.
            if (iInterface != null && iInterface instanceof EvraTorCallback) {
                return (EvraTorCallback)iInterface;
            }

            // If it is a different process, get the Binder proxy object and return it.
            return new Proxy(binder);
        }
        /**
         * Wraps a binder from another process. asBinder hands back the same binder it was given.
         */
        private static class Proxy implements EvraTorCallback {
            private IBinder binder;

            Proxy(IBinder iBinder) {
                binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }
    }
}
