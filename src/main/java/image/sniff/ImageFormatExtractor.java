package image.sniff;

import L.C_2;
import L.k_2;
import L.n_2;
import L.o_2;
import L.p_2;
import L.q_2;

import t.r_2;

/** 图片格式识别：按文件头认出 AVIF、HEIF、WebP，其余工作交给 delegate。 */
public final class ImageFormatExtractor implements n_2 {
    @Override
    public void a() {
    }

    /**
     * 0 picks AVIF, 1 HEIF and 2 WebP. Any other value builds the AVIF delegate.
     */
    public final int format;
    public final C_2 delegate;
    /**
     * A four-byte buffer reused for every field that l reads.
     */
    public final r_2 scratch;

    public ImageFormatExtractor(final int n) {
        super();
        this.format = n;
        switch (this.format) {
            case 1: {
                this.scratch = new r_2(4);
                this.delegate = new C_2(-1, -1, "image/heif");
                break;
            }
            case 2: {
                this.scratch = new r_2(4);
                this.delegate = new C_2(-1, -1, "image/webp");
                break;
            }
            case 0: {
                this.scratch = new r_2(4);
                this.delegate = new C_2(-1, -1, "image/avif");
                break;
            }
            default: {
                this.scratch = new r_2(4);
                this.delegate = new C_2(-1, -1, "image/avif");
                break;
            }
        }
    }

    @Override
    public void b(final p_2 extractorOutput) {
        switch (this.format) {
            case 0: {
                this.delegate.b(extractorOutput);
                break;
            }
            case 1: {
                this.delegate.b(extractorOutput);
                break;
            }
            default: {
                this.delegate.b(extractorOutput);
                break;
            }
        }
    }

    @Override
    public void d(final long n, final long n2) {
        switch (this.format) {
            case 0: {
                this.delegate.d(n, n2);
                break;
            }
            case 1: {
                this.delegate.d(n, n2);
                break;
            }
            default: {
                this.delegate.d(n, n2);
                break;
            }
        }
    }

    /**
     * Formats 0 and 1 differ only in the second constant. Every other format takes the RIFF check.
     * Returns false at the first mismatch.
     */
    @Override
    public boolean l(final o_2 extractorInput) {
        switch (this.format) {
            case 0: {
                // 跳过盒子长度，"ftyp" 后面跟 "avif"
                final k_2 input = (k_2) extractorInput;
                boolean matches = false;
                input.b(4, false);
                this.scratch.F(4);
                input.m(this.scratch.a, 0, 4, false);
                // The second field is read only when the first matches, so input of another type
                // stops after one comparison.
                if (this.scratch.y() == 1718909296L) {
                    this.scratch.F(4);
                    input.m(this.scratch.a, 0, 4, false);
                    if (this.scratch.y() == 1635150182L) {
                        matches = true;
                    }
                }
                return matches;
            }
            case 1: {
                // 跳过盒子长度，"ftyp" 后面跟 "heic"
                final k_2 input = (k_2) extractorInput;
                boolean matches = false;
                input.b(4, false);
                this.scratch.F(4);
                input.m(this.scratch.a, 0, 4, false);
                if (this.scratch.y() == 1718909296L) {
                    this.scratch.F(4);
                    input.m(this.scratch.a, 0, 4, false);
                    if (this.scratch.y() == 1751476579L) {
                        matches = true;
                    }
                }
                return matches;
            }
            default: {
                // "RIFF"，跳过长度，再是 "WEBP"
                this.scratch.F(4);
                final byte[] data = this.scratch.a;
                final k_2 input = (k_2) extractorInput;
                boolean matches = false;
                input.m(data, 0, 4, false);
                // Here the first field is read at once, and the length is skipped only after it
                // matches.
                if (this.scratch.y() == 1380533830L) {
                    input.b(4, false);
                    this.scratch.F(4);
                    input.m(this.scratch.a, 0, 4, false);
                    if (this.scratch.y() == 1464156752L) {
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
    public int f(final o_2 extractorInput, final q_2 positionHolder) {
        switch (this.format) {
            default: {
                return this.delegate.f(extractorInput, positionHolder);
            }
            case 1: {
                return this.delegate.f(extractorInput, positionHolder);
            }
            case 2: {
                return this.delegate.f(extractorInput, positionHolder);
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
