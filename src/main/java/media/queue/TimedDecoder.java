package media.queue;

import app.subtitle.ListenerTask;
import app.subtitle.TextOutputBuffer;

import androidx.media3.common.util.Assertions;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleDecoder;
import androidx.media3.extractor.text.SubtitleInputBuffer;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

/** Base class for time based decoders. */
public abstract class TimedDecoder implements SubtitleDecoder {

  public final ArrayDeque availableBuffers;
  public final ArrayDeque outputBuffers;
  public final PriorityQueue scheduledBuffers;

  public TimedBuffer pendingBuffer;
  public long sequenceCounter;
  
  // Position set externally, determines whether to return output
  public long position;
  // Minimum start time, earlier inputs are immediately dropped
  public long startTime;

  /**
   * Creates an instance.
   */
  public TimedDecoder() {
	// Preallocate buffers here to simplify memory management
    availableBuffers = new ArrayDeque<>();
    // A fixed pool of ten input buffers. Each is either available, pending or scheduled, so
    // dequeueInputBuffer returns null once all ten are pending or scheduled.
    for (int i = 0; i < 10; i++) {
        availableBuffers.add(new TimedBuffer(1));
    }
    
    // Preallocate output buffers
    outputBuffers = new ArrayDeque<>();
    // Only two outputs exist; dequeueOutputBuffer returns null while both are out of
    // outputBuffers.
    for (int i = 0; i < 2; i++) {
    	TextOutputBuffer output = new TextOutputBuffer();
    	output.owner = new ListenerTask(this, 6);
        outputBuffers.add(output);
    }
    scheduledBuffers = new PriorityQueue<>();
    // No start time set
    startTime = -9223372036854775807L;
  }

  // Returns an available input buffer for filling up.
  // Returns null if no buffer is immediately available
  @Override
  public final SubtitleInputBuffer dequeueInputBuffer() {
    // Only one buffer may be out for filling, so a second dequeue before queueing the first fails
    // this state check.
    Assertions.checkState(pendingBuffer == null);
    return pendingBuffer = availableBuffers.isEmpty() ? null : (TimedBuffer) availableBuffers.pollFirst();
  }

  
  /**
   * Enqueue the buffer and assign an increasing sequence so FIFO ordering is preserved when
   * there are multiple buffers with the same timestamp.
   */
  // No return output, this method is used to enqueue a buffer for scheduling
  @Override
  public final void queueInputBuffer(SubtitleInputBuffer inputBuffer) {
    // Only the buffer last handed out by dequeueInputBuffer may be queued back.
    Assertions.checkArgument(inputBuffer == pendingBuffer);
    TimedBuffer buffer = (TimedBuffer) inputBuffer;
    
    // Drop buffers before the requested start position
    if (startTime != -9223372036854775807L && buffer.timeUs < startTime) {
    	// A dropped buffer goes straight back to the pool and never takes a sequence number.
    	buffer.clear();
        availableBuffers.add(buffer);
    }
    else {
        // Sequences grow with each scheduled buffer and restart at 0 on flush, which keeps
        // equal-time buffers in FIFO order.
        buffer.sequence = sequenceCounter++;
        scheduledBuffers.add(buffer);
    }
    // Cleared so the next dequeueInputBuffer passes its state check.
    pendingBuffer = null;
  }

  
  /**
   * Subclasses should override {@link #hasOutput()} to implement logic determining whether to
   * yield a {@link TextOutputBuffer}
   */
  // Returns an output buffer for the first scheduled buffer whose timestamp is not after the position
  @Override
  public TextOutputBuffer dequeueOutputBuffer() {
    // Checked before polling, so a scheduled buffer is never consumed without an output to carry
    // it.
    if (outputBuffers.isEmpty()) return null;

    // With position 5000, buffers at 4000 and 5000 are handled and one at 6000 waits. Flag-4
    // buffers sort last, so they are reached only after every earlier-sorting scheduled buffer.
    while (!scheduledBuffers.isEmpty() && ((TimedBuffer) scheduledBuffers.peek()).timeUs <= position) {
      // Decode all buffers that have presentation timestamps in the past
      TimedBuffer buffer = (TimedBuffer) scheduledBuffers.poll();
      // A flag-4 buffer is not decoded. It only yields an output carrying flag 4.
      boolean releaseOnly = buffer.isEndOfStream();

      // Initialize a new output only if we know we have something to output, decode the buffer,
      // and check whether the decoder has something to surface (a complete frame)
      TextOutputBuffer output = null;
      Subtitle decoderOutput = null;
      if (!releaseOnly) {
    	  // Decode the buffer to the point of having an associated Subtitle
    	  // decodeBuffer(input) might or might not make an output available
    	  decodeBuffer(buffer);
    	  // Determine if output is available after decoding
    	  if (hasOutput()) {
    		  // At most one output per call. Buffers that produce nothing are recycled and the
    		  // loop moves to the next due buffer.
    		  decoderOutput = createOutputBuffer();
    		  output = (TextOutputBuffer) outputBuffers.pollFirst();
              output.timeUs = buffer.timeUs;
              // The offset is the input time, so the output is stamped at its own timestamp.
              output.setContent(buffer.timeUs, decoderOutput, buffer.timeUs);
              
              buffer.clear();
              availableBuffers.add(buffer);
              return output;
          } 
          else {
              // Nothing to surface yet. The input is recycled and decoding continues with the next
              // due buffer.
              buffer.clear();
              availableBuffers.add(buffer);
          }
      } 
      else {
    	  output = (TextOutputBuffer) outputBuffers.pollFirst();
          output.addFlag(4);
          buffer.clear();
          availableBuffers.add(buffer);
          return output;
      }
    }
    return null;
  }

  
  // Reset state for new media input data, sequenceCounter and position
  @Override
  public void flush() {
    // startTime is kept across a flush. Only scheduled and pending buffers return to the pool;
    // outputs already handed out are not reclaimed.
    sequenceCounter = 0;
    position = 0;
    
    while(!scheduledBuffers.isEmpty()) {
        TimedBuffer buffer = (TimedBuffer) scheduledBuffers.poll();
        buffer.clear();
        availableBuffers.add(buffer);
    }
    
    if (pendingBuffer != null) {
        pendingBuffer.clear();
        availableBuffers.add(pendingBuffer);
        pendingBuffer = null;
    }
  }

  
  @Override
  public void release() {
    // {@code scheduledBuffers} will be empty and {@code pendingBuffer} will be null after a flush.
  }

  
  /****************************************************/
  /*  (1)  Methods set by external client. 
   *  (2)  Methods for subclasses to implement 
   */
  /****************************************************/
  
  // Sub-class implement this method to determine if output is available
  public abstract boolean hasOutput();

  @Override
  public final void setPositionUs(long position) {
    this.position = position;
  }

  @Override
  public final void setOutputStartTimeUs(long time) {
	  this.startTime = time;
  }
  
  
  // Sub-class implement this method to operate on buffer input
  public abstract void decodeBuffer(TimedBuffer inputBuffer);

  /**
   * Creates a {@link Subtitle}.
   */
  public abstract Subtitle createOutputBuffer();
}
