package com.ralnevio.documentreader.api;

import ui.FrameData;

/**
 * Frame-processing state of the capture screen: the gates the preview frames pass, the status of
 * the core (1 running, 0 finished, 102 UV flashing, 103 IR frames) and the frames held for a
 * lit series (base, UV page 0 and 1, white page 1, IR left and right).
 */
public final class CaptureState {
    public boolean paused;
    public boolean readyForFrame;
    public boolean sendToCore;
    public boolean motionCheckEnabled;
    public boolean needUvFirstPage;
    public boolean needUvSecondPage;
    public boolean needWhiteSecondPage;
    public boolean focusPauseEnabled;
    public boolean uvRequested;
    public boolean skipCoreResults;
    public boolean whiteLightMode;
    public boolean recognizing;
    public boolean takePictureAllowed;
    public int status;
    public int resultAction;
    public int skippedFrames;
    public FrameData baseFrame;
    public FrameData whiteFrame;
    public FrameData uvFrameFirst;
    public FrameData uvFrameSecond;
    public FrameData irLeftFrame;
    public FrameData irRightFrame;
    public FrameData lastFrame;
    public FrameData processingFrame;
}
