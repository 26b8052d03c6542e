package image.sniff;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;
import java.io.IOException;

/** 图片格式识别：按文件头认出 AVIF、HEIF、WebP，其余工作交给 delegate。 */
public final class ImageFormatExtractor implements Extractor {
    @Override
    public void release() {
    }

    /**
     * 0 picks AVIF, 1 HEIF and 2 WebP. Any other value builds the AVIF delegate.
     */
    public final int format;
    public final SingleSampleExtractor delegate;
    /**
     * A four-byte buffer reused for every field that sniff reads.
     */
    public final ParsableByteArray scratch;

    public ImageFormatExtractor(final int format) {
        this.format = format;
        switch (this.format) {
            case 1: {
                this.scratch = new ParsableByteArray(4);
                this.delegate = new SingleSampleExtractor(-1, -1, "image/heif");
                break;
            }
            case 2: {
                this.scratch = new ParsableByteArray(4);
                this.delegate = new SingleSampleExtractor(-1, -1, "image/webp");
                break;
            }
            case 0: {
                this.scratch = new ParsableByteArray(4);
                this.delegate = new SingleSampleExtractor(-1, -1, "image/avif");
                break;
            }
            default: {
                this.scratch = new ParsableByteArray(4);
                this.delegate = new SingleSampleExtractor(-1, -1, "image/avif");
                break;
            }
        }
    }

    @Override
    public void init(final ExtractorOutput extractorOutput) {
        switch (this.format) {
            case 0: {
                this.delegate.init(extractorOutput);
                break;
            }
            case 1: {
                this.delegate.init(extractorOutput);
                break;
            }
            default: {
                this.delegate.init(extractorOutput);
                break;
            }
        }
    }

    @Override
    public void seek(final long position, final long timeUs) {
        switch (this.format) {
            case 0: {
                this.delegate.seek(position, timeUs);
                break;
            }
            case 1: {
                this.delegate.seek(position, timeUs);
                break;
            }
            default: {
                this.delegate.seek(position, timeUs);
                break;
            }
        }
    }

    /**
     * Formats 0 and 1 differ only in the second constant. Every other format takes the RIFF check.
     * Returns false at the first mismatch.
     */
    @Override
    public boolean sniff(final ExtractorInput input) throws IOException {
        switch (this.format) {
            case 0: {
                // 跳过盒子长度，"ftyp" 后面跟 "avif"
                boolean matches = false;
                input.advancePeekPosition(4, false);
                this.scratch.reset(4);
                input.peekFully(this.scratch.getData(), 0, 4, false);
                // The second field is read only when the first matches, so input of another type
                // stops after one comparison.
                if (this.scratch.readUnsignedInt() == 1718909296L) {
                    this.scratch.reset(4);
                    input.peekFully(this.scratch.getData(), 0, 4, false);
                    if (this.scratch.readUnsignedInt() == 1635150182L) {
                        matches = true;
                    }
                }
                return matches;
            }
            case 1: {
                // 跳过盒子长度，"ftyp" 后面跟 "heic"
                boolean matches = false;
                input.advancePeekPosition(4, false);
                this.scratch.reset(4);
                input.peekFully(this.scratch.getData(), 0, 4, false);
                if (this.scratch.readUnsignedInt() == 1718909296L) {
                    this.scratch.reset(4);
                    input.peekFully(this.scratch.getData(), 0, 4, false);
                    if (this.scratch.readUnsignedInt() == 1751476579L) {
                        matches = true;
                    }
                }
                return matches;
            }
            default: {
                // "RIFF"，跳过长度，再是 "WEBP"
                this.scratch.reset(4);
                final byte[] data = this.scratch.getData();
                boolean matches = false;
                input.peekFully(data, 0, 4, false);
                // Here the first field is read at once, and the length is skipped only after it
                // matches.
                if (this.scratch.readUnsignedInt() == 1380533830L) {
                    input.advancePeekPosition(4, false);
                    this.scratch.reset(4);
                    input.peekFully(this.scratch.getData(), 0, 4, false);
                    if (this.scratch.readUnsignedInt() == 1464156752L) {
                        matches = true;
                    }
                }
                return matches;
            }
        }
    }

    /**
     * Every branch returns the delegate's result unchanged.
     */
    @Override
    public int read(final ExtractorInput extractorInput, final PositionHolder positionHolder) throws IOException {
        switch (this.format) {
            default: {
                return this.delegate.read(extractorInput, positionHolder);
            }
            case 1: {
                return this.delegate.read(extractorInput, positionHolder);
            }
            case 2: {
                return this.delegate.read(extractorInput, positionHolder);
            }
        }
    }

    private final void prepare() {
    }

    private final void reset() {
    }

    private final void finish() {
    }
}
