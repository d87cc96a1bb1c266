// Stand-in for the AWS SDK's TransferUtility (a storage server): downloads an S3 object into a
// file. The object is read over HTTP from System.getProperty("family.s3.url",
// "https://s3.amazonaws.com/") + bucket + "/" + key on a background thread; the listener hears, on
// the main thread, IN_PROGRESS, then onProgressChanged and COMPLETED. An HTTP error status ends the
// transfer as FAILED (nothing written); a connection or file error is reported through onError
// (the partly written file removed). Each transfer ends with exactly one of COMPLETED, FAILED and
// onError.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TransferUtility {

    private static int nextId = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TransferUtility() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver download(String bucket, String key, final File file) {
        final TransferObserver observer = new TransferObserver(nextId++);
        final String url = System.getProperty("family.s3.url", "https://s3.amazonaws.com/") + bucket + "/" + key;
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(observer, url, file);
            }
        }, "TransferUtility").start();
        return observer;
    }

    private void transfer(final TransferObserver observer, String url, File file) {
        post(new Runnable() {
            @Override
            public void run() {
                observer.stateChanged(TransferState.IN_PROGRESS);
            }
        });
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            observer.stateChanged(TransferState.FAILED);
                        }
                    });
                    return;
                }
                final long total = connection.getContentLengthLong();
                long count = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        count += read;
                    }
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
                final long bytes = count;
                post(new Runnable() {
                    @Override
                    public void run() {
                        observer.progressChanged(bytes, total < 0 ? bytes : total);
                        observer.stateChanged(TransferState.COMPLETED);
                    }
                });
            } finally {
                connection.disconnect();
            }
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.error(e);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** The download needs neither the client nor the context, so the builder keeps neither. */
    public static final class Builder {

        public Builder s3Client(AmazonS3Client s3Client) {
            return this;
        }

        public Builder context(Context context) {
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility();
        }
    }
}
