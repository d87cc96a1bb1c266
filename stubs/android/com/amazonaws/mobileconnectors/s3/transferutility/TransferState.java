// Stand-in for the AWS SDK's TransferState (a storage server): the states of a transfer that the
// stand-in reports.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
