/*
 * Binder interface, with its stub and proxy, for a service that reports whether it is supported,
 * whether it is ready, and an identifier string. asInterface returns the local object when it is
 * registered under the descriptor, and otherwise wraps the binder in Proxy. Proxy sends each call
 * as a synchronous Parcel transaction with its own code. DeviceUtils2.getOaid calls isSupported,
 * then isReady, then getOaid.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQosService extends IInterface {

    boolean isSupported() throws RemoteException;

    boolean isReady() throws RemoteException;

    String getOaid() throws RemoteException;

    abstract class Stub extends Binder implements IQosService {

        public static IQosService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // queryLocalInterface returns an object only when one was attached to this binder
                // in the current process under this descriptor.
                IInterface iin = obj.queryLocalInterface("com.qihoo360.qos.aidl.IQOSService");
                return (iin != null && iin instanceof IQosService) ? (IQosService) iin : new Proxy(obj);
            }
        }

        private static class Proxy implements IQosService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean isSupported() throws RemoteException {
                // Every proxy call writes the descriptor token, transacts with flag 0 so it waits
                // for the reply, rethrows any remote exception through readException and then
                // reads the result. Both parcels are recycled in finally, even on failure.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _success = false;

                try {
                    _data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    // Each method uses its own transaction code, and the remote service must
                    // dispatch on the same numbers.
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int in the reply counts as true.
                    _success = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _success;
            }

            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _success = false;

                try {
                    _data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _success = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _success;
            }

            public String getOaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    // The string read from the reply may be null.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
