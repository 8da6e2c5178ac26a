/*
 * Defines a listener with four argument-free callbacks that can be called across processes through
 * Android Binder. A receiver extends Stub and overrides the callbacks. Stub.onTransact checks the
 * interface token and sends each incoming code to the matching method. A caller turns an IBinder
 * into the interface with Stub.asInterface. That returns the object itself when the Binder is
 * local, and otherwise wraps it in Proxy, whose methods turn each call into a synchronous
 * transaction. All proxies share one optional fallback, set through setDefaultImpl, which runs
 * when the remote side reports a call as unhandled.
 */
package app.archive2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ArchiveActionListener extends android.os.IInterface {


    void uploadSuccess() throws RemoteException;

    void startGame() throws RemoteException;

    void onDownloadSuc() throws RemoteException;

    void onFail() throws RemoteException;

    abstract class Stub extends Binder implements ArchiveActionListener {
        /**
         * Interface token used by both sides. Proxy writes it at the head of each request, and
         * enforceInterface in onTransact rejects requests whose token differs, so the string must
         * match exactly in every process that uses this interface.
         */
        private static final String DESCRIPTOR = "com.ralrivia.tool.interfaces.archive.OnArchiveActionListener";

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so same-process callers skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * 将一个IBinder对象转化为AIDL接口，会在客户端使用
         */
        public static ArchiveActionListener asInterface(IBinder obj) {
            // A null Binder gives a null listener, so callers must check the result.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the Stub itself is returned, and calls run directly on the calling
            // thread without any Parcel.
            if (((iin != null) && (iin instanceof ArchiveActionListener))) {
                return ((ArchiveActionListener) iin);
            }
            // Any other Binder gets a new Proxy on every call; no proxy is cached.
            return new Stub.Proxy(obj);
        }

        /**
         * 返回当前Binder
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 3. Proxy and onTransact must use the same
         * value for each method, or a call runs the wrong callback.
         */
        @SuppressWarnings("unused")
        public static final int TRANSACTION_uploadSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        @SuppressWarnings("unused")
        public static final int TRANSACTION_startGame = (IBinder.FIRST_CALL_TRANSACTION + 1);
        @SuppressWarnings("unused")
        public static final int TRANSACTION_onDownloadSuc = (IBinder.FIRST_CALL_TRANSACTION + 2);
        @SuppressWarnings("unused")
        public static final int TRANSACTION_onFail = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * 按code分发收到的调用
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the token and runs no callback.
                case INTERFACE_TRANSACTION: {//这是固定的
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_uploadSuccess: {
                    // Throws SecurityException if the request's token is not DESCRIPTOR, so the
                    // callback is not run.
                    data.enforceInterface(DESCRIPTOR);
                    //这里不用传递其他值
                    this.uploadSuccess();
                    // Marks the reply as successful, so readException on the calling side returns
                    // without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startGame: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startGame();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadSuc: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDownloadSuc();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFail: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFail();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's own handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        //客户端通过Proxy与服务端通信
        public static class Proxy implements ArchiveActionListener {
            /**
             * Binder of the receiving side. Every call is sent through it, and asBinder hands it
             * back so the Proxy can be passed on as that Binder.
             */
            private IBinder remote;

            public Proxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void uploadSuccess() throws RemoteException {
                //parcel用于远程过程的数据交换
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first so that enforceInterface on the receiving
                    // side accepts the request.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the transaction synchronous, so this thread waits until the
                    // receiver's callback returns. transact returns false when the remote side did
                    // not handle the code; only then, and only if a fallback is set, the fallback
                    // runs instead and readException is skipped.
                    if (!this.remote.transact(Stub.TRANSACTION_uploadSuccess, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().uploadSuccess();
                        return;
                    }
                    // Rethrows an exception that the receiving side wrote into the reply. After
                    // writeNoException it returns quietly.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // and a thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Fallback shared by every Proxy in the process. The field is public, but
             * setDefaultImpl sets it only while it is still null.
             */
            public static ArchiveActionListener defaultImpl;

            @Override
            public void startGame() throws RemoteException {
                //parcel用于远程过程的数据交换
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same pattern as uploadSuccess: a synchronous call, with the fallback used
                    // only when transact returns false.
                    if (!this.remote.transact(Stub.TRANSACTION_startGame, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().startGame();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDownloadSuc() throws RemoteException {
                //parcel用于远程过程的数据交换
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.remote.transact(Stub.TRANSACTION_onDownloadSuc, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().onDownloadSuc();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFail() throws RemoteException {
                //parcel用于远程过程的数据交换
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.remote.transact(Stub.TRANSACTION_onFail, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().onFail();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * 设置默认的ArchiveActionListener实现
         * 当远端调用未被处理时，客户端改用此缺省实现。
         *
         * @param impl ArchiveActionListener
         * @return true:设置成功，false:设置失败
         */
        public static boolean setDefaultImpl(ArchiveActionListener impl) {
            // Only the first non-null implementation is kept. A second call, or a null argument,
            // returns false and leaves the current fallback unchanged.
            if (Stub.Proxy.defaultImpl == null && impl != null) {
                Stub.Proxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * 获取默认的ArchiveActionListener实现
         *
         * @return ArchiveActionListener
         */
        public static ArchiveActionListener getDefaultImpl() {
            return Stub.Proxy.defaultImpl;
        }
    }

    /**
     * No-op listener. Every callback does nothing, and asBinder returns null, so it has no Binder
     * to send to another process. It can still be passed to setDefaultImpl, which accepts any
     * non-null listener.
     */
    class EmptyArchiveActionListener implements ArchiveActionListener {
        @Override
        public void uploadSuccess() throws RemoteException {

        }

        @Override
        public void startGame() throws RemoteException {

        }

        @Override
        public void onDownloadSuc() throws RemoteException {

        }

        @Override
        public void onFail() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
