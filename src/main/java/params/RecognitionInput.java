package params;

import app.params.ScanParams;

/**
 * One recognition request: the image parameters (a frame's or an image's), the processing
 * parameters, and the options of the call.
 */
public final class RecognitionInput {
    public final Object input;
    public final ScanParams processParams;
    public final Object options;

    public RecognitionInput(Object input, ScanParams processParams) {
        this(input, processParams, null);
    }

    public RecognitionInput(Object input, ScanParams processParams, Object options) {
        this.input = input;
        this.processParams = processParams;
        this.options = options;
    }
}
