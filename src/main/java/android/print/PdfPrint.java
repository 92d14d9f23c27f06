package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * PrintDocumentAdapter の出力を PDF ファイルに書き出す（印刷ダイアログを出さずに保存する）。
 * Runs the adapter as the print framework would: onStart, onLayout with the given attributes, onWrite of
 * all pages into dir/fileName, onFinish. A WebView's adapter finishes layout and write asynchronously on
 * the main thread, so the file is complete only some time after print returns: the callback is told then
 * whether all pages were written.
 * It sits in android.print because the result callbacks can only be subclassed from this package.
 */
public class PdfPrint {
    private static final String TAG = "PdfPrint";

    private final PrintAttributes printAttributes;

    public interface Callback {
        void onFinish(boolean written);
    }

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void print(final PrintDocumentAdapter printAdapter, final File dir, final String fileName, final Callback callback) {
        printAdapter.onStart();
        printAdapter.onLayout(null, printAttributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor output = openOutputFile(dir, fileName);
                if (output == null) {
                    printAdapter.onFinish();
                    callback.onFinish(false);
                    return;
                }
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        finish(printAdapter, output);
                        callback.onFinish(true);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        Log.e(TAG, "write failed: " + error);
                        finish(printAdapter, output);
                        callback.onFinish(false);
                    }

                    @Override
                    public void onWriteCancelled() {
                        finish(printAdapter, output);
                        callback.onFinish(false);
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                Log.e(TAG, "layout failed: " + error);
                printAdapter.onFinish();
                callback.onFinish(false);
            }

            @Override
            public void onLayoutCancelled() {
                printAdapter.onFinish();
                callback.onFinish(false);
            }
        }, null);
    }

    /**
     * ファイルを新規作成（既存なら空に）して開く。
     * @return null when the file cannot be created
     */
    private ParcelFileDescriptor openOutputFile(File dir, String fileName) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + file, e);
            return null;
        }
    }

    private void finish(PrintDocumentAdapter printAdapter, ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
        printAdapter.onFinish();
    }
}
