package media.queue;

import androidx.media3.extractor.text.SubtitleInputBuffer;

/**
 * An input buffer ordered by its timestamp and then by the order in which it was queued,
 * used by a {@link TimedDecoder}.
 */
public final class TimedBuffer extends SubtitleInputBuffer implements Comparable {

	// Sequence used to order buffers with equal timestamps
	public long sequence;
	
	
	
	// Compare two TimedBuffers based on their time and added sequence, buffers with flag 4 sort last
	@Override
	public final int compareTo(Object other) {
	  // Every comparison goes through this cast, so comparing against any non-TimedBuffer throws
	  // ClassCastException.
	  TimedBuffer otherBuffer = (TimedBuffer)other;
	  boolean flagged = this.isEndOfStream();
	  boolean otherFlagged = otherBuffer.isEndOfStream();
	  int result = -1;
	  // A flag-4 buffer sorts after every unflagged one whatever its time. Time and then sequence
	  // decide only when both buffers agree on the flag.
	  if (flagged != otherFlagged) {
	     if (!this.isEndOfStream()) {
	    	 return result;
	     }
	  } else {
		 long delta = timeUs - otherBuffer.timeUs;
	     if (delta == 0L) {
	    	 // Equal times fall back to queue order: two buffers at 1000 with sequences 3 and 5
	    	 // compare as -1.
	    	 delta = this.sequence - otherBuffer.sequence;
	        if (delta == 0L) {
	        	return 0;
	        }
	     }

	     if (delta <= 0L) {
	    	 return result;
	     }
	  }
	  return 1;
	}

	// Creates an instance.
	public TimedBuffer(int bufferReplacementMode) {
		super();
	}
	
}
