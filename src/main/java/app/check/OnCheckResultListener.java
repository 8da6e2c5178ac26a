/*
 * Binder interface in the shape AIDL generates, reporting a check's success or failure across
 * processes. Stub is the receiving side: it registers itself under a descriptor string and
 * dispatches incoming transaction codes to the two callbacks. Proxy is the calling side: it writes
 * the descriptor into a parcel, sends the matching code through the remote binder and rethrows any
 * exception sent back. asInterface chooses between them, and a process-wide default implementation
 * can take over calls the remote side does not handle.
 */
package app.check;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnCheckResultListener extends IInterface {

    void onCheckSuccess() throws RemoteException;

    void onCheckFailure() throws RemoteException;

    abstract class Stub extends Binder implements OnCheckResultListener {
        /**
         * Both sides must use the same descriptor; enforceInterface in onTransact rejects parcels
         * written with a different token.
         */
        private static final String DESCRIPTOR = 
        "com.ralrivia.tool.interfaces.check.OnCheckResultListener";

        /**
         * Codes start at FIRST_CALL_TRANSACTION, so onCheckSuccess uses that value and
         * onCheckFailure the next one; Stub and Proxy must agree on this order.
         */
        public static final int TRANSACTION_onCheckSuccess = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_onCheckFailure = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // attachInterface lets queryLocalInterface find this object when the binder is used in
            // its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a new Proxy that sends each call through transact.
         */
        public static OnCheckResultListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof OnCheckResultListener))) {
                return ((OnCheckResultListener) iin);
            }
            return new OnCheckResultListener.Stub.Proxy(obj);
        }

        public static OnCheckResultListener getDefaultImpl() {
            return OnCheckResultListener.Stub.Proxy.sDefaultImpl;
        }
        /**
         * Only the first non-null implementation is accepted; later calls return false and leave
         * the existing default in place.
         */
        public static boolean setDefaultImpl(OnCheckResultListener impl) {
            if (OnCheckResultListener.Stub.Proxy.sDefaultImpl == null && impl != null) {
                OnCheckResultListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is answered with the descriptor so a caller can check
                // which interface the binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCheckSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCheckSuccess();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCheckFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCheckFailure();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not handled here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements OnCheckResultListener {
            public static OnCheckResultListener sDefaultImpl;

            private IBinder mRemote;
            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onCheckSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call. A false result means the remote
                    // side did not handle the code; the default implementation, if one is set,
                    // then runs locally instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCheckSuccess, _data, _reply, 0);
                    if (!_status && OnCheckResultListener.Stub.getDefaultImpl() != null) {
                        OnCheckResultListener.Stub.getDefaultImpl().onCheckSuccess();
                        return;
                    }
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    _reply.readException();
                }
                finally {
                    // Both parcels come from a pool, so they are recycled on every path, including
                    // the early return.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCheckFailure() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCheckFailure, _data, _reply, 0);
                    if (!_status && OnCheckResultListener.Stub.getDefaultImpl() != null) {
                        OnCheckResultListener.Stub.getDefaultImpl().onCheckFailure();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    class EmptyOnCheckResultListener implements OnCheckResultListener {
        @Override
        public IBinder asBinder() {
            // Returning null means this object cannot be sent across a binder; it is only usable
            // in-process.
            return null;
        }

        @Override
        public void onCheckSuccess() throws RemoteException {

        }

        @Override
        public void onCheckFailure() throws RemoteException {

        }
    }
}
