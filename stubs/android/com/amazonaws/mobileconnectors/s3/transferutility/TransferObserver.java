// Stand-in for the AWS SDK's TransferObserver (a storage server): one transfer, to which a
// TransferListener is attached. Events are delivered on the main thread, so a listener set right
// after TransferUtility.download() hears all of them.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {

    private final int id;
    private TransferListener transferListener;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener transferListener) {
        this.transferListener = transferListener;
    }

    void stateChanged(TransferState state) {
        if (transferListener != null) {
            transferListener.onStateChanged(id, state);
        }
    }

    void progressChanged(long bytesCurrent, long bytesTotal) {
        if (transferListener != null) {
            transferListener.onProgressChanged(id, bytesCurrent, bytesTotal);
        }
    }

    void error(Exception ex) {
        if (transferListener != null) {
            transferListener.onError(id, ex);
        }
    }
}
