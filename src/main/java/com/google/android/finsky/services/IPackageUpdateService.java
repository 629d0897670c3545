/*
 * Declares a Binder IPC interface with one call, updatePackage, that sends a package name and a
 * Bundle and gets a Bundle back. Stub is the receiving side: its constructor registers the object
 * under DESCRIPTOR, and onTransact decodes incoming parcels and calls the subclass's
 * updatePackage. Proxy is the calling side: it writes the same arguments in the same order, sends
 * them under transaction code 2, and reads the reply. asInterface chooses between these two paths,
 * so the code and the argument order must stay identical in Stub and Proxy.
 */
package com.google.android.finsky.services;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.aidl.BaseProxy;
import com.google.android.aidl.BaseStub;
import com.google.android.aidl.Codecs;

public interface IPackageUpdateService extends IInterface {
    Bundle updatePackage(String packageName, Bundle extras) throws RemoteException;

    public static abstract class Stub extends BaseStub implements IPackageUpdateService {
        private static final String DESCRIPTOR = "com.google.android.finsky.services.IPackageUpdateService";
        /**
         * Transaction code shared by Stub and Proxy.
         */
        static final int TRANSACTION_updatePackage = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder holds an object in this process registered
         * under DESCRIPTOR, that object is returned and called directly with no parceling;
         * otherwise the binder is wrapped in a Proxy.
         */
        public static IPackageUpdateService asInterface(IBinder binder) {
            IPackageUpdateService service = null;
            if (binder != null) {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (localInterface instanceof IPackageUpdateService) {
                    service = (IPackageUpdateService) localInterface;
                } else {
                    service = new Proxy(binder);
                }
            }
            return service;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // When the base class has already dealt with this transaction, return at once without
            // reading any arguments.
            if (routeToSuperOrEnforceInterface(code, data, reply, flags)) {
                return true;
            }
            switch (code) {
                case TRANSACTION_updatePackage /*2*/:
                    // Reads the string first and then the Bundle, mirroring the write order in
                    // Proxy.updatePackage.
                    Bundle result = updatePackage(data.readString(), Codecs.createParcelable(data, Bundle.CREATOR));
                    // The status goes ahead of the result, the order in which the proxy reads them
                    // back.
                    reply.writeNoException();
                    Codecs.writeParcelableAsReturnValue(reply, result);
                    return true;
                default:
                    // Unknown codes return false so the caller sees the transaction as unhandled.
                    return false;
            }
        }

        public static class Proxy extends BaseProxy implements IPackageUpdateService {
            Proxy(IBinder remote) {
                super(remote, Stub.DESCRIPTOR);
            }

            @Override
            public Bundle updatePackage(String packageName, Bundle extras) throws RemoteException {
                Parcel ret = obtainAndWriteInterfaceToken();
                ret.writeString(packageName);
                Codecs.writeParcelable(ret, extras);
                // ret now refers to the reply parcel; it is recycled only after the result Bundle
                // has been read from it.
                ret = transactAndReadException(TRANSACTION_updatePackage, ret);
                Bundle result = Codecs.createParcelable(ret, Bundle.CREATOR);
                ret.recycle();
                return result;
            }
        }
    }
}
