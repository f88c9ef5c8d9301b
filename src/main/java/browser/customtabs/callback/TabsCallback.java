/*
 * Defines a binder callback interface carrying ready, tab, generic, custom and extra events, plus
 * one call that returns a Bundle. A remote process reaches an implementation through Stub. Stub
 * registers itself under the callback descriptor, decodes each incoming transaction code into one
 * method call, and writes the reply. Nullable Uri and Bundle arguments travel as an int flag
 * followed by the object only when the flag is nonzero, so reads must match the sender's write
 * order.
 */
package browser.customtabs.callback;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder callback interface registered under the ICustomTabsCallback descriptor.
 */
public interface TabsCallback extends IInterface {
    void reportReady(Bundle bundle);

    void reportTabEvent(int i, Uri uri, boolean z, Bundle bundle);

    void reportEvent(int i, Bundle bundle);

    Bundle requestExtras(String str, Bundle bundle);

    void reportCustom(String str, Bundle bundle);

    void reportExtra(String str, Bundle bundle);

    /** Dispatches incoming transactions to the callback methods. */
    public static abstract class Stub extends Binder implements TabsCallback {
        /**
         * attachInterface lets queryLocalInterface return this object directly for callers in the
         * same process, skipping the parcel round trip.
         */
        public Stub() {
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel parcelData, Parcel parcelReply, int flags) throws RemoteException {
            Bundle requestExtras;
            switch (code) {
                case 2:
                    parcelData.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    reportEvent(parcelData.readInt(), parcelData.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcelData) : null);
                    parcelReply.writeNoException();
                    return true;
                case 3:
                    parcelData.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    reportExtra(parcelData.readString(), parcelData.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcelData) : null);
                    parcelReply.writeNoException();
                    return true;
                case 4:
                    parcelData.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    reportReady(parcelData.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcelData) : null);
                    parcelReply.writeNoException();
                    return true;
                case 5:
                    parcelData.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    reportCustom(parcelData.readString(), parcelData.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcelData) : null);
                    parcelReply.writeNoException();
                    return true;
                case 6:
                    parcelData.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    // Reads four values in sequence: for data 5, 1, a Uri, 0, 0 this calls
                    // reportTabEvent(5, uri, false, null), since the boolean is any nonzero int.
                    reportTabEvent(parcelData.readInt(), parcelData.readInt() != 0 ? Uri.CREATOR.createFromParcel(parcelData) : null, parcelData.readInt() != 0, parcelData.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcelData) : null);
                    parcelReply.writeNoException();
                    return true;
                case 7:
                    parcelData.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    // The only transaction with a result: the returned Bundle, which may be null,
                    // is written after the no-exception marker.
                    requestExtras = requestExtras(parcelData.readString(), parcelData.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcelData) : null);
                    parcelReply.writeNoException();
                    if (requestExtras != null) {
                        // The reply uses the same null-flag convention.
                        parcelReply.writeInt(1);
                        requestExtras.writeToParcel(parcelReply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        parcelReply.writeInt(0);
                    }
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers descriptor queries without enforceInterface, since the caller is
                    // asking which interface this is.
                    parcelReply.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;
                default:
                    return super.onTransact(code, parcelData, parcelReply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    }
}
