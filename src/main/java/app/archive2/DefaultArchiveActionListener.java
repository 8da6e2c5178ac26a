/*
 * No-op ArchiveActionListener backed by a Binder. It extends Stub, so it can be handed to another
 * process, and every callback it receives does nothing.
 */
package app.archive2;

import android.os.RemoteException;

public class DefaultArchiveActionListener extends ArchiveActionListener.Stub {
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
}
