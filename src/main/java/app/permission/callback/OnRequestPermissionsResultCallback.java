/*
 * Binder interface for reporting a permission request outcome across processes, with one failure
 * method and one success method. Stub is the receiving side: its constructor registers it under
 * DESCRIPTOR, and onTransact maps transaction codes 1 and 2 to the two methods. asInterface
 * returns the local object when the binder lives in this process, and otherwise wraps it in a
 * Proxy that writes the descriptor, sends the matching code and rethrows any remote exception.
 * EmptyCallback does nothing and has no binder.
 */
package app.permission.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnRequestPermissionsResultCallback extends IInterface {
    void onPermissionFail() throws RemoteException;

    void onPermissionSuc() throws RemoteException;

    class EmptyCallback implements OnRequestPermissionsResultCallback {
        @Override
        public IBinder asBinder() {
            // A null binder means this no-op has nothing to hand to another process.
            return null;
        }

        @Override
        public void onPermissionFail() throws RemoteException {

        }

        @Override
        public void onPermissionSuc() throws RemoteException {

        }
    }

    abstract class Stub extends Binder implements OnRequestPermissionsResultCallback {

        /**
         * Both sides must use the same string: the Proxy writes it as the first token, and
         * enforceInterface on the receiver compares it, throwing SecurityException on a mismatch.
         */
        private static final String DESCRIPTOR = "com.ralrivia.tool.aidl.OnRequestPermissionsResultCallback";


        /**
         * Proxy sends these codes and onTransact dispatches on them, so both sides must use the
         * same numbers.
         */
        public static final int TRANSACTION_onPermissionFail = 1;
        public static final int TRANSACTION_onPermissionSuc = 2;


        public Stub() {
            // attachInterface lets queryLocalInterface return this object for DESCRIPTOR, which is
            // how asInterface skips the Proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static OnRequestPermissionsResultCallback asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof OnRequestPermissionsResultCallback))) {
                return ((OnRequestPermissionsResultCallback) iin);
            }
            // Any other binder is wrapped, so calls are marshalled through transact.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; replying with
                // DESCRIPTOR lets the caller identify the interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPermissionFail: {
                    // The token is checked before the method runs. writeNoException then marks
                    // success, so the Proxy's readException returns normally.
                    data.enforceInterface(DESCRIPTOR);
                    this.onPermissionFail();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPermissionSuc: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPermissionSuc();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements OnRequestPermissionsResultCallback {
            /**
             * Binder of the remote Stub; every call goes through its transact.
             */
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPermissionFail() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPermissionFail, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code. In that
                    // case, if a default implementation is set, the call is handled locally and
                    // the reply is not read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPermissionFail();
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply, or returns if
                    // writeNoException was written.
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and are recycled in finally, even when the
                    // call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Static, so it is shared by every Proxy; it is set through setDefaultImpl.
             */
            public static OnRequestPermissionsResultCallback sDefaultImpl;

            @Override
            public void onPermissionSuc() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPermissionSuc, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPermissionSuc();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(OnRequestPermissionsResultCallback impl) {

            // Only the first non-null implementation is kept; later calls return false and change
            // nothing.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the implementation used when a remote transaction is not handled.
         */
        public static OnRequestPermissionsResultCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
}
