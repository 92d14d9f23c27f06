/*
 * Stand-in for the WebView's page renderer when it prints (use with @Config(shadows = WebViewPrinting.class)):
 * Robolectric's WebView renders nothing and gives no print adapter. createPrintDocumentAdapter(name) gives
 * one that lays the document out as one page of the attributes' media size and writes a one-page PDF of
 * that size holding the document name as text. Like a WebView's, the write is done later on the main
 * thread. It writes the PDF objects itself, because android.graphics.pdf.PdfDocument has no native part
 * here. No picture of the page is drawn.
 */
package standin.phone;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(WebView.class)
public class WebViewPrinting extends ShadowWebView {

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(final String documentName) {
        return new PrintDocumentAdapter() {
            private PrintAttributes.MediaSize mediaSize;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback, Bundle extras) {
                mediaSize = newAttributes.getMediaSize();
                PrintDocumentInfo info = new PrintDocumentInfo.Builder(documentName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1).build();
                callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        // The descriptor stays open: whoever handed it in closes it.
                        new FileOutputStream(destination.getFileDescriptor()).write(
                                onePagePdf(documentName, points(mediaSize.getWidthMils()), points(mediaSize.getHeightMils())));
                    } catch (IOException e) {
                        callback.onWriteFailed(e.toString());
                        return;
                    }
                    callback.onWriteFinished(new PageRange[]{new PageRange(0, 0)});
                });
            }
        };
    }

    /** Mils (1/1000 inch) to PDF points (1/72 inch). */
    private static int points(int mils) {
        return Math.round(mils * 72f / 1000f);
    }

    /** A PDF 1.4 file: catalog, page tree, one page of width x height points with the text in Helvetica. */
    private static byte[] onePagePdf(String text, int width, int height) throws IOException {
        String escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 18 Tf 36 " + (height - 54) + " Td (" + escaped + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                        + " /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "\nendstream",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}
