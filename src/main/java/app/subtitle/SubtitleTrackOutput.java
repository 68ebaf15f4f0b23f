package app.subtitle;

import C0.C_2;
import C0.t;

import E0.D_2;
import E0.s_2;
import E0.v_2;
import E0.z_2;

import Y8.y_2;

import e1.F_2;
import e1.G_2;

import java.io.EOFException;

/**
 * Passes everything to delegate unchanged when the format has no decoder. Otherwise it buffers raw
 * samples and emits decoded cues instead. Bytes from readPosition up to writePosition are received
 * but not yet decoded, with 0 <= readPosition <= writePosition <= buffer.length.
 */
public final class SubtitleTrackOutput implements G_2 {
    public n_2 decoder;
    public final G_2 delegate;
    public final l decoderFactory;
    public z0.o_2 format;
    public int readPosition;
    public final t scratch;
    public byte[] buffer;
    public int writePosition;

    public SubtitleTrackOutput(G_2 delegate, l decoderFactory) {
        this.delegate = delegate;
        this.decoderFactory = decoderFactory;
        this.readPosition = 0;
        this.writePosition = 0;
        this.buffer = C_2.f;
        this.scratch = new t();
    }

    // Makes room for the given number of bytes, moving unread data to the start of the buffer.
    public final void ensureCapacity(int size) {
        int length = this.buffer.length;
        int write = this.writePosition;
        if (length - write >= size) {
            return;
        }
        int pending = write - this.readPosition;
        // Grows to at least double the unread data. Pending 10 and size 100 give 110, while
        // pending 100 and size 10 give 200.
        int newSize = Math.max(pending * 2, pending + size);
        byte[] target = this.buffer;
        if (newSize > target.length) {
            target = new byte[newSize];
        }
        // When the current array is already big enough this copies within one array, and arraycopy
        // handles the overlap.
        System.arraycopy(this.buffer, this.readPosition, target, 0, pending);
        this.readPosition = 0;
        this.writePosition = pending;
        this.buffer = target;
    }

    @Override // e1.G_2
    public final void a(z0.o_2 newFormat) {
        String mimeType = newFormat.m;
        mimeType.getClass();
        // Only mime types that z0.C_2.g maps to 3 may reach this output.
        C0.a_2.e(z0.C_2.g(mimeType) == 3);
        // The decoder is rebuilt only when the format changes, so repeating the same format keeps
        // it.
        if (!newFormat.equals(this.format)) {
            this.format = newFormat;
            this.decoder = this.decoderFactory.a(newFormat) ? this.decoderFactory.l(newFormat) : null;
        }
        n_2 currentDecoder = this.decoder;
        G_2 output = this.delegate;
        if (currentDecoder == null) {
            output.a(newFormat);
            return;
        }
        // When decoding, downstream sees a cues format whose builder.i carries the source mime
        // type.
        z0.n_2 builder = newFormat.a();
        builder.l = z0.C_2.l("application/x-media3-cues");
        builder.i = mimeType;
        builder.q = Long.MAX_VALUE;
        builder.F = this.decoderFactory.i(newFormat);
        O1.a_2.v(builder, output);
    }

    @Override // e1.G_2
    public final void b(int length, t data) {
        y_2.a(this, data, length);
    }

    @Override // e1.G_2
    public final int c(z0.i_2 input, int length, boolean allowEndOfInput) throws D_2, E0.a_2, E0.d_2, s_2, v_2, z_2, EOFException {
        return f(input, length, allowEndOfInput);
    }

    @Override // e1.G_2
    public final void d(long timeUs, int flags, int size, int offset, F_2 cryptoData) {
        if (this.decoder == null) {
            this.delegate.d(timeUs, flags, size, offset, cryptoData);
            return;
        }
        C0.a_2.d("DRM on subtitles is not supported", cryptoData == null);
        // The sample is the size bytes ending offset bytes before writePosition. writePosition 50,
        // offset 0 and size 20 give start 30.
        int sampleStart = (this.writePosition - offset) - size;
        this.decoder.q(this.buffer, sampleStart, size, m_2.c, new SubtitleSampleCallback(this, timeUs, flags));
        int sampleEnd = sampleStart + size;
        // Decoded bytes are dropped. Once nothing is pending, both positions return to 0 so later
        // writes start at the front without a copy.
        this.readPosition = sampleEnd;
        if (sampleEnd == this.writePosition) {
            this.readPosition = 0;
            this.writePosition = 0;
        }
    }

    @Override // e1.G_2
    public final void e(t data, int length, int sampleDataPart) {
        if (this.decoder == null) {
            this.delegate.e(data, length, sampleDataPart);
            return;
        }
        ensureCapacity(length);
        data.f(this.buffer, this.writePosition, length);
        this.writePosition += length;
    }

    @Override // e1.G_2
    public final int f(z0.i_2 input, int length, boolean allowEndOfInput) throws D_2, E0.a_2, E0.d_2, s_2, v_2, z_2, EOFException {
        if (this.decoder == null) {
            return this.delegate.f(input, length, allowEndOfInput);
        }
        ensureCapacity(length);
        int bytesRead = input.F(this.buffer, this.writePosition, length);
        if (bytesRead != -1) {
            this.writePosition += bytesRead;
            return bytesRead;
        }
        // -1 means the input ended, which is only allowed when allowEndOfInput is set.
        if (allowEndOfInput) {
            return -1;
        }
        throw new EOFException();
    }
}
