/*
 * Reports one file to the media scanner: the constructor connects, the connection calls back to
 * start the scan, and the completion callback disconnects.
 */
package garrozo.inventoryphotos.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Tells the media scanner about one file, so a capture shows in gallery apps.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection mMs;
    private File mFile;

    public SingleMediaScanner(Context context, File f) {
        mFile = f;
        mMs = new MediaScannerConnection(context, this);
        // connect() returns at once; scanning must wait for onMediaScannerConnected, because the
        // service is not bound yet.
        mMs.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mMs.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting after the only scan releases the service binding.
        mMs.disconnect();
    }
}
