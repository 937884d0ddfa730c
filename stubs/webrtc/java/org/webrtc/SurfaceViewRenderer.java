// Stand-in for the WebRTC Android library: a renderer view (dark background) raising renderer events.
package org.webrtc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class SurfaceViewRenderer extends View implements VideoSink {
    private RendererCommon.RendererEvents events;
    private boolean firstFrame;
    private int frameWidth, frameHeight, frameRotation;

    public SurfaceViewRenderer(Context context) {
        this(context, null);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        firstFrame = false;
        frameWidth = frameHeight = frameRotation = 0;
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    /**
     * Mirroring is ignored in this stub; the library flips the drawn frame.
     */
    public void setMirror(boolean mirror) {
    }

    public void disableFpsReduction() {
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }

    public void release() {
        events = null;
    }

    /**
     * Nothing is drawn: the view keeps its black background and only raises the events the library
     * raises when it renders.
     */
    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents listener = events;
        if (listener == null)
            return;
        int width = frame.getBuffer().getWidth(), height = frame.getBuffer().getHeight();
        if (width != frameWidth || height != frameHeight || frame.getRotation() != frameRotation) {
            frameWidth = width;
            frameHeight = height;
            frameRotation = frame.getRotation();
            listener.onFrameResolutionChanged(width, height, frameRotation);
        }
        if (!firstFrame) {
            firstFrame = true;
            listener.onFirstFrameRendered();
        }
    }
}
