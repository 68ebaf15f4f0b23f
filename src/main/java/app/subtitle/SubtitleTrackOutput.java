/*
 * Sits between an extractor and a downstream TrackOutput for text tracks. When the parser factory
 * supports the track's format, sample bytes are collected in a growable buffer. Each
 * sampleMetadata call then parses the finished sample and emits its cues through
 * SubtitleSampleCallback, which writes the re-encoded cues to the delegate, and the delegate is
 * told a cues format. Without a parser, every call goes straight to the delegate. format must run
 * before any samples arrive, because it sets the decoder that every other method tests.
 */
package app.subtitle;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.text.SubtitleParser;

import java.io.EOFException;
import java.io.IOException;

public final class SubtitleTrackOutput implements TrackOutput {
    public SubtitleParser decoder;
    public final TrackOutput delegate;
    public final SubtitleParser.Factory decoderFactory;
    public Format format;
    /**
     * Unconsumed sample bytes lie in buffer from readPosition up to writePosition.
     */
    public int readPosition;
    public final ParsableByteArray scratch;
    public byte[] buffer;
    public int writePosition;

    public SubtitleTrackOutput(TrackOutput delegate, SubtitleParser.Factory decoderFactory) {
        this.delegate = delegate;
        this.decoderFactory = decoderFactory;
        this.readPosition = 0;
        this.writePosition = 0;
        this.buffer = Util.EMPTY_BYTE_ARRAY;
        this.scratch = new ParsableByteArray();
    }

    // Makes room for the given number of bytes, moving unread data to the start of the buffer.
    public final void ensureCapacity(int size) {
        int length = this.buffer.length;
        int write = this.writePosition;
        if (length - write >= size) {
            return;
        }
        // Example: length 10, write 8, read 5 and size 6 leave only 2 bytes free with 3 pending.
        // newSize is max(6, 9) = 9, which fits in 10, so the same array is kept and compacted to
        // read 0 and write 3, leaving 7 free. System.arraycopy handles the overlapping copy within
        // one array.
        int pending = write - this.readPosition;
        int newSize = Math.max(pending * 2, pending + size);
        byte[] target = this.buffer;
        if (newSize > target.length) {
            target = new byte[newSize];
        }
        System.arraycopy(this.buffer, this.readPosition, target, 0, pending);
        this.readPosition = 0;
        this.writePosition = pending;
        this.buffer = target;
    }

    @Override
    public final void format(Format newFormat) {
        String mimeType = newFormat.sampleMimeType;
        mimeType.getClass();
        // Only text tracks may reach this output.
        Assertions.checkArgument(MimeTypes.getTrackType(mimeType) == C.TRACK_TYPE_TEXT);
        // A changed format picks a new parser, or none when the factory does not support it; an
        // equal format keeps the current parser.
        if (!newFormat.equals(this.format)) {
            this.format = newFormat;
            this.decoder = this.decoderFactory.supportsFormat(newFormat) ? this.decoderFactory.create(newFormat) : null;
        }
        SubtitleParser currentDecoder = this.decoder;
        TrackOutput output = this.delegate;
        if (currentDecoder == null) {
            output.format(newFormat);
            return;
        }
        // When decoding, downstream sees a cues format whose codecs carry the source mime type.
        Format.Builder builder = newFormat.buildUpon();
        builder.setSampleMimeType(MimeTypes.APPLICATION_MEDIA3_CUES);
        builder.setCodecs(mimeType);
        builder.setSubsampleOffsetUs(Format.OFFSET_SAMPLE_RELATIVE);
        builder.setCueReplacementBehavior(this.decoderFactory.getCueReplacementBehavior(newFormat));
        output.format(builder.build());
    }

    @Override
    public final void sampleData(ParsableByteArray data, int length) {
        sampleData(data, length, TrackOutput.SAMPLE_DATA_PART_MAIN);
    }

    @Override
    public final int sampleData(DataReader input, int length, boolean allowEndOfInput) throws IOException {
        return sampleData(input, length, allowEndOfInput, TrackOutput.SAMPLE_DATA_PART_MAIN);
    }

    @Override
    public final void sampleMetadata(long timeUs, int flags, int size, int offset, TrackOutput.CryptoData cryptoData) {
        if (this.decoder == null) {
            this.delegate.sampleMetadata(timeUs, flags, size, offset, cryptoData);
            return;
        }
        Assertions.checkArgument(cryptoData == null, "DRM on subtitles is not supported");
        // offset counts the bytes written after this sample ended, so the sample starts offset
        // plus size bytes before writePosition. For example, write 100, size 40 and offset 10 give
        // bytes 50 to 89. Positions reset to 0 only when the sample ends exactly at writePosition;
        // otherwise a later ensureCapacity compacts the consumed bytes away.
        int sampleStart = (this.writePosition - offset) - size;
        this.decoder.parse(this.buffer, sampleStart, size, SubtitleParser.OutputOptions.allCues(), new SubtitleSampleCallback(this, timeUs, flags));
        int sampleEnd = sampleStart + size;
        this.readPosition = sampleEnd;
        if (sampleEnd == this.writePosition) {
            this.readPosition = 0;
            this.writePosition = 0;
        }
    }

    @Override
    public final void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
        if (this.decoder == null) {
            this.delegate.sampleData(data, length, sampleDataPart);
            return;
        }
        ensureCapacity(length);
        // Copies the bytes into the buffer without parsing; nothing reaches the delegate until
        // sampleMetadata marks the sample complete.
        data.readBytes(this.buffer, this.writePosition, length);
        this.writePosition += length;
    }

    @Override
    public final int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
        if (this.decoder == null) {
            return this.delegate.sampleData(input, length, allowEndOfInput, sampleDataPart);
        }
        ensureCapacity(length);
        int bytesRead = input.read(this.buffer, this.writePosition, length);
        // A result of -1 means end of input: it is returned when allowed and otherwise raises
        // EOFException, and writePosition is unchanged in either case.
        if (bytesRead != -1) {
            this.writePosition += bytesRead;
            return bytesRead;
        }
        if (allowEndOfInput) {
            return -1;
        }
        throw new EOFException();
    }
}
