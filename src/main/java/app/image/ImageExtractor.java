/*
 * Puts one of three media3 still-image extractors behind a single Extractor, chosen once in the
 * constructor by kind and fixed for the object's life. init, seek, read and sniff forward to the
 * delegate unchanged in every kind; release is the only call whose behaviour depends on kind.
 */
package app.image;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;
import androidx.media3.extractor.webp.WebpExtractor;

import java.io.IOException;

/**
 * Still-image extractor. {@code kind} 0 reads BMP and 1 reads PNG through a
 * signature-checking {@link SingleSampleExtractor}; any other kind wraps a {@link WebpExtractor}.
 */
public final class ImageExtractor implements Extractor {
    public final int kind;
    public final Extractor delegate;

    public ImageExtractor(int kind) {
        this.kind = kind;
        switch (kind) {
            case 0:
                // The second argument is the signature length in bytes that SingleSampleExtractor
                // compares against the given constant; the MIME type is what it reports for the
                // single sample it emits.
                this.delegate = new SingleSampleExtractor(16973, 2, "image/bmp");
                return;
            case 1:
                this.delegate = new SingleSampleExtractor(35152, 2, "image/png");
                return;
            default:
                // Any kind other than 0 or 1, including negative values, selects WebP.
                this.delegate = new WebpExtractor();
                return;
        }
    }

    private final void reset() {
    }

    private final void flush() {
    }

    @Override
    public final void release() {
        // Only the WebP delegate is released; for the BMP and PNG kinds this method returns at
        // once, so their SingleSampleExtractor never receives release through this wrapper.
        switch (this.kind) {
            case 0:
            case 1:
                return;
            default:
                this.delegate.release();
                return;
        }
    }

    @Override
    public final void init(ExtractorOutput output) {
        switch (this.kind) {
            case 0:
                this.delegate.init(output);
                return;
            case 1:
                this.delegate.init(output);
                return;
            default:
                this.delegate.init(output);
                return;
        }
    }

    @Override
    public final void seek(long position, long timeUs) {
        switch (this.kind) {
            case 0:
                this.delegate.seek(position, timeUs);
                return;
            case 1:
                this.delegate.seek(position, timeUs);
                return;
            default:
                this.delegate.seek(position, timeUs);
                return;
        }
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
        // The delegate's result code is returned as is, so continue, end-of-input and seek
        // requests written to positionHolder reach the caller unchanged.
        switch (this.kind) {
            case 0:
                return this.delegate.read(input, positionHolder);
            case 1:
                return this.delegate.read(input, positionHolder);
            default:
                return this.delegate.read(input, positionHolder);
        }
    }

    @Override
    public final boolean sniff(ExtractorInput input) throws IOException {
        // Decides whether this extractor accepts the input; for kinds 0 and 1 that is the
        // signature check against the constant chosen in the constructor.
        switch (this.kind) {
            case 0:
                return this.delegate.sniff(input);
            case 1:
                return this.delegate.sniff(input);
            default:
                return this.delegate.sniff(input);
        }
    }
}
