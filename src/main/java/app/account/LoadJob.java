package app.account;

import android.opengl.GLES20;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import androidx.media3.common.util.GlUtil;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.VorbisUtil;
import androidx.media3.extractor.ts.SectionPayloadReader;
import androidx.media3.extractor.ts.TsExtractor;
import androidx.media3.extractor.ts.TsPayloadReader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class LoadJob implements SectionPayloadReader {

    public int variant;
    public final Object uniforms;
    public final Cloneable attributeByName;
    public final Object uniformByName;
    public Object attributes;

    public LoadJob(int id, byte[] key) {
        int sboxIndex = id & 0x03;

        this.variant = sboxIndex;
        byte[] sboxData = ArraysKt.copyOfRange(DeviceConfig.encodedPayload, sboxIndex * 256, (sboxIndex + 1) * 256);
        List<Integer> unsignedSbox = new ArrayList<>(sboxData.length);
        for (byte value : sboxData)
            unsignedSbox.add(0xFF & value);
        this.attributes = unsignedSbox;
        int[][] shiftTable = {{1,0,2,3},{2,0,3,1},{0,1,3,2},{1,0,2,3}};
        this.uniforms = shiftTable[sboxIndex];
        int[][] mixTable = {{0,9,14,11,4,13,2,7,8,1,6,15,12,5,10,3},{0,9,14,15,4,13,2,7,8,1,6,3,12,5,10,11},{0,9,14,7,4,13,2,11,8,1,6,3,12,5,10,15},{0,9,14,11,4,13,2,7,8,1,6,15,12,5,10,3}};
        this.attributeByName = mixTable[sboxIndex];
        int[] constants = {-905814564, -2109881018, -918420093, -1030217121};
        int rc = constants[sboxIndex];

        byte[] baseKey = CryptoBytes.intToLeBytes(rc);
        baseKey = ArraysKt.plus(baseKey, CryptoBytes.intToLeBytes(rc));
        baseKey = ArraysKt.plus(baseKey, CryptoBytes.intToLeBytes(rc));
        baseKey = ArraysKt.plus(baseKey, CryptoBytes.intToLeBytes(rc));
        baseKey = CryptoBytes.xorBytes(baseKey, key);

        byte[] paddedKey = new byte[32];
        byte[] expandedKey = ArraysKt.plus(baseKey, paddedKey);

        List<Integer> unsignedKeyBytes = new ArrayList<>(expandedKey.length);
        for (byte value : expandedKey)
            unsignedKeyBytes.add(0xFF & value);

        int[] keyWords = new int[unsignedKeyBytes.size()];
        int expandIndex = 0;

        for (int keyWord : unsignedKeyBytes)
            keyWords[expandIndex++] = keyWord;

        // Key expansion: each pass derives the next four bytes from the previous ones.
        expandIndex = 4;
        int rconIndex = 8;
        while (expandIndex < 12) {
            int offset = (expandIndex - 1) * 4;
            int b0 = keyWords[offset],
                    b1 = keyWords[offset + 1],
                    b2 = keyWords[offset + 2],
                    b3 = keyWords[offset + 3];

            if ((expandIndex & 0x03) == 0) {
                int t = (unsignedSbox.get(b1) ^ rc >> (rconIndex & 0x18)) & 0xFF;
                b1 = unsignedSbox.get(b2);
                b2 = unsignedSbox.get(b3);
                b3 = unsignedSbox.get(b0);
                b0 = t;
            }

            rconIndex += 2;
            keyWords[offset + 4] = b0 ^ keyWords[offset - 12];
            keyWords[offset + 5] = b1 ^ keyWords[offset - 11];
            keyWords[offset + 6] = keyWords[offset - 10] ^ b2;
            keyWords[offset + 7] = keyWords[offset - 9] ^ b3;
            expandIndex++;
        }

        int[][] expanded = new int[12][];
        for (int i = 0; i < 12; i++) {
            int offset = i * 4;
            expanded[i] = Arrays.copyOfRange(keyWords, offset, offset + 4);
        }
        this.uniformByName = expanded;
    }

    public LoadJob() {
        variant = 64;
        uniforms = new ArrayDeque<>();
        attributeByName = new ArrayDeque<>();
        uniformByName = new ArrayDeque<>();
    }

    public LoadJob(String vertexCode, String fragmentCode)
            throws GlUtil.GlException {
        variant = GLES20.glCreateProgram();
        GlUtil.checkGlError();

        attachShader(variant, GLES20.GL_VERTEX_SHADER, vertexCode);
        attachShader(variant, GLES20.GL_FRAGMENT_SHADER, fragmentCode);

        GLES20.glLinkProgram(variant);
        int[] linkStatus = new int[] {GLES20.GL_FALSE};
        GLES20.glGetProgramiv(variant, GLES20.GL_LINK_STATUS, linkStatus, 0);
        GlUtil.checkGlException(
                linkStatus[0] == GLES20.GL_TRUE,
                "Unable to link shader program: \n" + GLES20.glGetProgramInfoLog(variant));
        GLES20.glUseProgram(variant);

        attributeByName = new HashMap<>();
        int[] attributeCount = new int[1];
        GLES20.glGetProgramiv(variant, GLES20.GL_ACTIVE_ATTRIBUTES, attributeCount, 0);
        attributes = new Integer[attributeCount[0]];

        for (int i = 0; i < attributeCount[0]; i++) {
            int[] asize = new int[1];

            int program = variant;

            int[] asize1 = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_ATTRIBUTE_MAX_LENGTH, asize1, 0);
            int bufSize = asize1[0];
            int[] length = new int[1];
            byte[] name = new byte[bufSize];
            GLES20.glGetActiveAttrib(program, i, name.length, length, 0, asize, 0,
                    new int[1], 0, name, 0);
            int bound = bufSize;
            for (int idx = 0; idx < bound; idx++) {
                if (name[idx] == 0) {
                    bound = idx;
                }
            }

            String attributeName = new String(name, 0, bound);
            // GlProgram keeps a private Attribute here; this keeps the attribute location.
            Integer pv = GLES20.glGetAttribLocation(program, attributeName);

            ((Integer[]) attributes)[i] = pv;
            ((HashMap<String, Integer>) attributeByName).put(attributeName, pv);
        }

        uniformByName = new HashMap<>();
        int[] uniformCount = new int[1];
        GLES20.glGetProgramiv(variant, GLES20.GL_ACTIVE_UNIFORMS, uniformCount, 0);
        uniforms = new Integer[uniformCount[0]];

        for (int i = 0; i < uniformCount[0]; i++) {
            int program = variant;
            int[] uniformNameLength = new int[1];
            GLES20.glGetProgramiv(
                    program, GLES20.GL_ACTIVE_UNIFORM_MAX_LENGTH, uniformNameLength, 0);

            int[] typeArray = new int[1];
            int[] location = new int[1];
            int maxNameLength = uniformNameLength[0];
            byte[] name = new byte[maxNameLength];
            GLES20.glGetActiveUniform(
                    program, i, name.length, location, 0, new int[1], 0, typeArray, 0, name, 0);

            int bound = maxNameLength;
            for (int idx = 0; idx < bound; idx++)
                if (name[idx] == 0)
                    bound = idx;

            String uniformName = new String(name, 0, bound);
            // GlProgram keeps a private Uniform here; this keeps the uniform location.
            Integer pv = GLES20.glGetUniformLocation(program, uniformName);
            ((Integer[]) uniforms)[i] = pv;
            ((HashMap<String, Integer>) uniformByName).put(uniformName, pv);
        }
        GlUtil.checkGlError();
    }

    public LoadJob(VorbisUtil.VorbisIdHeader owner, VorbisUtil.CommentHeader keyFactory, byte[] iv, VorbisUtil.Mode[] decoders, int encryptionType) {
        this.attributes = owner;
        this.uniforms = keyFactory;
        this.attributeByName = iv;
        this.uniformByName = decoders;
        this.variant = encryptionType;
    }

    public LoadJob(TsExtractor tsSource, int pid) {
        this.uniformByName = tsSource;
        this.attributes = new ParsableBitArray(new byte[5]);
        this.uniforms = new SparseArray<>();
        this.attributeByName = new SparseIntArray();
        this.variant = pid;
    }

    public static void attachShader(int program, int type, String source) throws GlUtil.GlException {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileStatus = new int[] {GLES20.GL_FALSE};
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        GlUtil.checkGlException(
                compileStatus[0] == GLES20.GL_TRUE,
                GLES20.glGetShaderInfoLog(shader) + ", source: \n" + source);
        GLES20.glAttachShader(program, shader);
        GLES20.glDeleteShader(shader);
        GlUtil.checkGlError();
    }

    public static final void addRoundKey(int[][] b, LoadJob k, int r) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                b[i][j] ^= ((int[][]) k.uniformByName)[r + i][((int[]) k.uniforms)[j]];
            }
        }
    }

    public static final int xtime(int x) {
        return (0xFF & ((x << 1) ^ ((x & 0x80) != 0 ? 0x1B : 0x00)));
    }

    public byte[] encryptBlock(byte[] blockBytes) {
        int[] cc16_ = (int[]) uniforms;
        int[][] ep = new int[4][];
        for (int i = 0; i < 4; i++) {
            ep[i] = new int[4];
            for (int j = 0; j < 4; j++) {
                ep[i][j] = blockBytes[i * 4 + j] & 0xFF;
            }
        }

        addRoundKey(ep, this, 0);

        for (int round = 1; round < 3; round++) {

            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    ep[i][j] = ((List<Integer>) attributes).get(ep[i][j]);
                }
            }

            ArrayList<int[]> shiftRows = new ArrayList<>(4);
            for (int r = 0; r < 4; r++) {
                shiftRows.add(Arrays.copyOf(ep[r], ep[r].length));
            }

            for (int r = 0; r < 4; r++) {
                int[] b = shiftRows.get(cc16_[r]);
                b = Arrays.copyOf(b, b.length);
                ep[r] = b;
            }

            ArrayList<Integer> mixedBytes = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                CollectionsKt.addAll(mixedBytes, ArraysKt.asList(ep[i]));
            }

            for (int i = 0; i < 16; i++) {
                ep[i / 4][i % 4] = mixedBytes.get(((int[]) attributeByName)[i]);
            }

            if (round == 1) {
                for (int r = 0; r < 4; r++) {
                    int[] b = ep[r];
                    b = Arrays.copyOf(b, b.length);
                    int[] mixedRow = new int[4];
                    for (int i = 0; i < 4; i++)
                        mixedRow[i] = b[cc16_[i]];
                    ep[r] = mixedRow;
                }
                for (int c = 0; c < 4; c++) {
                    int first = ep[0][c];
                    int a0 = ep[0][c] ^ ep[1][c] ^ ep[2][c] ^ ep[3][c];
                    ep[0][c] ^= xtime(ep[0][c] ^ ep[1][c]) ^ a0;
                    ep[1][c] ^= xtime(ep[1][c] ^ ep[2][c]) ^ a0;
                    ep[2][c] ^= xtime(ep[2][c] ^ ep[3][c]) ^ a0;
                    ep[3][c] ^= xtime(ep[3][c] ^ first) ^ a0;
                }
            }

            addRoundKey(ep, this, round * 4);

        }

        // Whitening with key rows 4..7 in plain column order.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                ep[i][j] ^= ((int[][]) uniformByName)[i + 4][j];
            }
        }

        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            CollectionsKt.addAll(result, ArraysKt.asList(ep[i]));
        }

        ArrayList<Byte> signedBytes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(result, 10));

        for (int i : result) {
            signedBytes.add((byte) i);
        }

        return CollectionsKt.toByteArray(signedBytes);
    }

    @Override
    public void consume(ParsableByteArray reader) {
        // TsExtractor's PMT reader. It fills the extractor's private reader tables, which no
        // public API reaches (TsExtractor reads its PMTs itself), so nothing is done here.
        /* Library internals this stood for (not public):
        SparseArray tsPayloadReaders = (SparseArray) this.uniforms;
        SparseIntArray pidMap = (SparseIntArray) this.attributeByName;
        L.I_2 headerBits = (L.I_2) this.attributes;
        s0.E_2 tsSource = (s0.E_2) this.uniformByName;

        SparseArray tsPayloadReaders2 = tsSource.g;
        SparseBooleanArray sparseBooleanArray = tsSource.h;

        if (reader.w() != 2) {
            return;
        }

        t.w_2 tsPayload = (t.w_2) tsSource.b.get(0);

        if ((reader.w() & 0x80) == 0) {
            return;
        }

            // Skip pointer.
            reader.J(1);
            int sectionLimit = reader.C();

            reader.J(3);
            reader.h(headerBits.d, 0, 2);
            headerBits.q(0);
            headerBits.t(3);
            tsSource.q = headerBits.i(13);

            reader.h(headerBits.d, 0, 2);
            headerBits.q(0);
            headerBits.t(4);
            reader.J(headerBits.i(12));

            tsPayloadReaders.clear();
            pidMap.clear();

            int remainingEntriesLength = reader.a();

            while (remainingEntriesLength > 0) {
                // 5 bytes
                reader.h(headerBits.d, 0, 5);
                headerBits.q(0);
                int streamType = headerBits.i(8);
                headerBits.t(3);
                int elementaryPid = headerBits.i(13);
                headerBits.t(4);

                int length = headerBits.i(12);
                int elementaryStreamInfoStart = reader.b;
                int descTagEnd = elementaryStreamInfoStart + length;

                String chunkId = null;
                ArrayList<s0.F_2> sectionEntries = null;
                int mediaTrackType = -1;
                int metadataKind = 0;
                while (reader.b < descTagEnd) {
                    int descTag = reader.w();
                    int descLen = reader.w();
                    int nextDesc = reader.b + descLen;

                    if (nextDesc > descTagEnd)
                        break;
                    if (descTag == 5) {
                        long formatIdentifier = reader.y();
                        if (formatIdentifier == 1094921523L) {
                            mediaTrackType = 129;
                        } else if (formatIdentifier == 1161904947L) {
                            mediaTrackType = 135;
                        } else if (formatIdentifier == 1094921524L) {
                            mediaTrackType = 172;
                        } else if (formatIdentifier == 1212503619L) {
                            mediaTrackType = 36;
                        }
                    } else if (descTag == 106) {
                        mediaTrackType = 129;
                    } else if (descTag == 122) {
                        mediaTrackType = 135;
                    } else if (descTag == 123) {
                        mediaTrackType = 138;
                    } else if (descTag == 10) {
                        chunkId = reader.u(3, StandardCharsets.UTF_8).trim();
                        metadataKind = reader.w();
                    } else if (descTag == 89) {
                        sectionEntries = new ArrayList<>();
                        while (reader.b < nextDesc) {
                            String subtitleLanguageCode = reader.u(3, StandardCharsets.UTF_8).trim();
                            reader.w();
                            byte[] initializationData = new byte[4];
                            reader.h(initializationData, 0, 4);
                            sectionEntries.add(new s0.F_2(subtitleLanguageCode, initializationData));
                        }
                        mediaTrackType = 89;
                    } else if (descTag == 111) {
                        mediaTrackType = 257;
                    } else if (descTag == 127) {
                        int extensionDescriptorTag = reader.w();
                        if (extensionDescriptorTag == 21) {
                            mediaTrackType = 172;
                        } else if (extensionDescriptorTag == 14) {
                            mediaTrackType = 136;
                        } else if (extensionDescriptorTag == 33) {
                            mediaTrackType = 139;
                        }
                    }
                    reader.J(nextDesc - reader.b);
                }
                reader.I(descTagEnd);

                A0.E_2 elementaryStreamFormat = new A0.E_2(mediaTrackType, chunkId, metadataKind, sectionEntries,
                        Arrays.copyOfRange(reader.a, elementaryStreamInfoStart, descTagEnd));

                Object pesPayloadReader;

                if (streamType == 6 || streamType == 5) {
                    streamType = mediaTrackType; // override streamType with descriptor value
                }

                remainingEntriesLength -= length + 5;

                if (sparseBooleanArray.get(elementaryPid)) {
                    continue;
                }

                j0.i_2 readerFactory = tsSource.e;

                switch (streamType) {
                    case 2:
                    case 128:
                        pesPayloadReader = new s0.x_2(
                                new s0.j_2(new s0.D_2(1, readerFactory.b(elementaryStreamFormat)), "video/mp2t"));
                        break;
                    case 3:
                    case 4:
                        pesPayloadReader = new s0.x_2(
                                new s0.t_2(elementaryStreamFormat.d(), chunkId, "video/mp2t"));
                        break;
                    case 15:
                        pesPayloadReader = new s0.x_2(
                                new s0.e_2(elementaryStreamFormat.d(), chunkId, "video/mp2t", false));
                        break;
                    case 16:
                        pesPayloadReader = new s0.x_2(
                                new s0.m_2(new s0.D_2(1, readerFactory.b(elementaryStreamFormat))));
                        break;
                    case 17:
                        pesPayloadReader = new s0.x_2(new s0.s_2(elementaryStreamFormat.d(), chunkId));
                        break;
                    case 21:
                        pesPayloadReader = new s0.x_2(new s0.g_2());
                        break;
                    case 27:
                        pesPayloadReader = new s0.x_2(
                                new s0.p_2(new s0.D_2(0, readerFactory.b(elementaryStreamFormat)), false, false));
                        break;
                    case 36:
                        pesPayloadReader = new s0.x_2(
                                new s0.r_2(new s0.D_2(0, readerFactory.b(elementaryStreamFormat))));
                        break;
                    case 45:
                        pesPayloadReader = new s0.x_2(new s0.u_2());
                        break;
                    case 89:
                        pesPayloadReader = new s0.x_2(new s0.g_2((List) elementaryStreamFormat.f));
                        break;
                    case 129:
                    case 135:
                        pesPayloadReader = new s0.x_2(
                                new s0.b_2(elementaryStreamFormat.d(), 0, chunkId, "video/mp2t"));
                        break;
                    case 134:
                        pesPayloadReader = new s0.C_2(new C.n_2("application/x-scte35"));
                        break;
                    case 136:
                    case 138:
                        pesPayloadReader = new s0.x_2(new s0.f_2(elementaryStreamFormat.d(), 4096, chunkId));
                        break;
                    case 139:
                        pesPayloadReader = new s0.x_2(new s0.f_2(elementaryStreamFormat.d(), 5408, chunkId));
                        break;
                    case 172:
                        pesPayloadReader = new s0.x_2(
                                new s0.b_2(elementaryStreamFormat.d(), 1, chunkId, "video/mp2t"));
                        break;
                    case 257:
                        pesPayloadReader = new s0.C_2(new C.n_2("application/vnd.dvb.ait"));
                        break;
                    default:
                        pesPayloadReader = null;
                }

                pidMap.put(elementaryPid, elementaryPid);
                tsPayloadReaders.put(elementaryPid, pesPayloadReader);
            }

            // Set up the readers collected for each elementary PID.
            int tsPayloadReadersSize = pidMap.size();
            for (int i = 0; i < tsPayloadReadersSize; i++) {
                int j = pidMap.keyAt(i);
                int value = pidMap.valueAt(i);
                sparseBooleanArray.put(j, true);
                tsSource.i.put(value, true);
                s0.H_2 pesPayloadReader = (s0.H_2) tsPayloadReaders.valueAt(i);
                if (pesPayloadReader != null) {
                    pesPayloadReader.d(
                            tsPayload,
                            tsSource.l,
                            new s0.G_2(
                                    sectionLimit,
                                    j,
                                    8192));
                    tsPayloadReaders2.put(value, pesPayloadReader);
                }
            }

            // Remove the reader of this table's own PID.
            tsPayloadReaders2.remove(this.variant);

            tsSource.m = 0;
            tsSource.l.b();
            tsSource.n = true;
        */
    }

    @Override
    public void init(TimestampAdjuster tsPacketBuffer, ExtractorOutput output, TsPayloadReader.TrackIdGenerator trackIdGenerator) {

    }

    public synchronized void finishCalls() {
        Iterator readyCalls = ((ArrayDeque) uniforms).iterator();
        if (!readyCalls.hasNext()) {
            Iterator runningCalls = ((ArrayDeque) attributeByName).iterator();
            if (!runningCalls.hasNext()) {
                for (okhttp3.Call call : (ArrayDeque<okhttp3.Call>) uniformByName) {
                    call.cancel();
                }
                return;
            }
            if (runningCalls.next() == null) {
                throw null;
            }
            throw new ClassCastException();
        }
        if (readyCalls.next() == null) {
            throw null;
        }
        throw new ClassCastException();
    }

    public byte[] deriveKeyStream(byte[] payload, byte[] sharedSecret) {
        if (payload.length < 248) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] scalar = new byte[32];

        // Gather one byte from scattered bits of every 8-byte group.
        for (int i = 0; i < 31; ++i) {
            int offset = i * 8;
            int bits = (payload[offset] & 0xFF) >> 4 & 2
                    | payload[offset + 1] & 0x40
                    | (payload[offset + 2] & 0xFF) >> 2 & 1
                    | (payload[offset + 3] & 0xFF) << 3 & 0x80;
            bits = (payload[offset + 4] & 0xFF) >> 1 & 4 | bits;
            bits = 0x10 & (payload[offset + 5] & 0xFF) << 3 | bits | (payload[offset + 6] & 0xFF) << 5 & 0x20;
            scalar[i] = (byte) ((payload[offset + 7] & 0xFF) >> 4 & 8 | bits);
        }

        scalar[31] = (byte) 1;
        byte[] encodedAddResult = encryptBlock(CryptoBytes.xorBytes(ArraysKt.copyOfRange(scalar, 0, 16), sharedSecret));
        byte[] keyStream = ArraysKt.plus(encodedAddResult,
                encryptBlock(CryptoBytes.xorBytes(ArraysKt.copyOfRange(scalar, 16, 32), encodedAddResult)));
        byte[] encodeMat = Arrays.copyOf(payload, payload.length);

        // Scatter the bits of each key stream byte back into the same positions.
        for (int i = 0; i < 31; ++i) {
            int offset = i * 8;
            byte raw = keyStream[i];
            int value = raw & 0xFF;
            encodeMat[offset] = (byte) (encodeMat[offset] & 0xDF | value << 4 & 0x20);
            encodeMat[offset + 1] = (byte) (raw & 0x40 | encodeMat[offset + 1] & 0xBF);
            encodeMat[offset + 2] = (byte) (encodeMat[offset + 2] & 0xFB | value << 2 & 4);
            encodeMat[offset + 3] = (byte) (encodeMat[offset + 3] & 0xEF | value >> 3 & 0x10);
            encodeMat[offset + 4] = (byte) (encodeMat[offset + 4] & 0xF7 | (value + value) & 8);
            encodeMat[offset + 5] = (byte) (encodeMat[offset + 5] & 0xFD | value >> 3 & 2);
            encodeMat[offset + 6] = (byte) (value >> 5 & 1 | encodeMat[offset + 6] & 0xFE);
            encodeMat[offset + 7] = (byte) (encodeMat[offset + 7] & 0x7F | value << 4 & 0x80);
        }

        if (keyStream.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return ArraysKt.plus(new byte[]{keyStream[keyStream.length - 1]}, encodeMat);
    }

    public synchronized ExecutorService executorService() {
        if (this.attributes == null) {
            TimeUnit unit = TimeUnit.SECONDS;
            SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
            String name = "OkHttp Dispatcher";
            ThreadFactory threadFactory = runnable -> new Thread(runnable, name);
            this.attributes = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, queue, threadFactory);
        }
        return (ThreadPoolExecutor) this.attributes;
    }

    /** Removes a finished call from the running calls and then promotes waiting ones. */
    public void finished(okhttp3.Call call) {
        ArrayDeque calls = (ArrayDeque) this.uniformByName;
        synchronized (this) {
            if (!calls.remove(call)) throw new AssertionError("Call wasn't in-flight!");
        }
        promoteCalls();
    }

    /**
     * Returns the location of the named vertex attribute and enables that attribute.
     *
     * @param name The name of the vertex attribute.
     * @return The location of the vertex attribute.
     * @throws GlUtil.GlException If a GL error is found.
     */
    public int attributeLocation(String name) throws GlUtil.GlException {
        int location = GLES20.glGetAttribLocation(variant, name);
        GLES20.glEnableVertexAttribArray(location);
        GlUtil.checkGlError();
        return location;
    }

    public void promoteCalls() {
        ArrayList executableCalls = new ArrayList<>();

        synchronized (this) {
            Iterator readyCalls = ((ArrayDeque) uniforms).iterator();
            if (readyCalls.hasNext()) {
                if (readyCalls.next() != null) {
                    throw new ClassCastException();
                }
                if (((ArrayDeque) attributeByName).size() < variant) {
                    throw null;
                }
            }
            synchronized (this) {
                ((ArrayDeque) attributeByName).size();
                ((ArrayDeque) uniformByName).size();
            }
        }

        if (executableCalls.size() <= 0) {
            return;
        }
        if (executableCalls.get(0) == null) {
            executorService();
            throw null;
        }
        throw new ClassCastException();
    }

}
