/*
 * Shows video from a player by giving it a Surface backed by an external GL texture and passing
 * each frame's texture to a VideoProcessor to draw. On the GL thread, VideoRenderer creates the
 * texture and its SurfaceTexture, then posts it to the main thread, where a Surface is built and
 * attached to the current Player.VideoComponent. Each new frame sets a flag and requests a render.
 * onDrawFrame latches the image and maps the texture timestamp back to a presentation time, using
 * release times recorded by the player's frame metadata callback. Frame and surface sizes reach
 * the processor through fields that are read on every draw.
 */
package com.brentvatne.exoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.GlUtil;
import com.google.android.exoplayer2.util.TimedValueQueue;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class VideoProcessingGLSurfaceView extends GLSurfaceView {

    /**
     * Sentinel meaning a width or height is not known yet or has already been delivered.
     */
    private final int NO_FRAME = -1;
    /**
     * Attribute key added to both the context and window-surface attribute lists when a secure
     * context is required.
     */
    private static final int EGL_PROTECTED_CONTENT_EXT = 0x32C0;

    private final VideoRenderer renderer;
    private final Handler mainHandler;

    @Nullable
    private Player.VideoComponent videoComponent;

    @Nullable
    private Surface surface;

    @Nullable
    private SurfaceTexture surfaceTexture;
    /**
     * Set from the caller through setFrameWidth/setFrameHeight and read on the GL thread in every
     * onDrawFrame.
     */
    private int frameWidth;
    private int frameHeight;

    public VideoProcessingGLSurfaceView(Context context, boolean requireSecureContext, VideoProcessor videoProcessor) {
        super(context);

        renderer = new VideoRenderer(videoProcessor);
        mainHandler = new Handler();
        frameWidth = NO_FRAME;
        frameHeight = NO_FRAME;

        // Requests an OpenGL ES 2 context with 8-bit RGBA and no depth or stencil buffer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setEGLContextFactory(
                new GLSurfaceView.EGLContextFactory() {
                    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

                    @Override
                    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
                        int[] glAttributes;
                        if (requireSecureContext) {
                            // EGL attribute lists are key/value pairs ended by EGL_NONE; the
                            // secure case adds the protected-content pair after the client
                            // version.
                            glAttributes =
                                    new int[]{
                                            EGL_CONTEXT_CLIENT_VERSION, 2, EGL_PROTECTED_CONTENT_EXT, EGL14.EGL_TRUE, EGL10.EGL_NONE,
                                    };
                        } else {
                            glAttributes =
                                    new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
                        }
                        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, glAttributes);
                    }

                    @Override
                    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                        egl.eglDestroyContext(display, context);
                    }
                });
        setEGLWindowSurfaceFactory(
                new GLSurfaceView.EGLWindowSurfaceFactory() {
                    @Override
                    public EGLSurface createWindowSurface(
                            EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
                        int[] glAttributes;
                        if (requireSecureContext) {
                            glAttributes =
                                    new int[]{EGL_PROTECTED_CONTENT_EXT, EGL14.EGL_TRUE, EGL10.EGL_NONE};
                        } else {
                            glAttributes = new int[]{EGL10.EGL_NONE};
                        }
                        return egl.eglCreateWindowSurface(display, config, nativeWindow, glAttributes);
                    }

                    @Override
                    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
                        egl.eglDestroySurface(display, surface);
                    }
                });
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called, which the SurfaceTexture
        // frame-available listener does for each new frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Passing the component already set does nothing; otherwise the old one loses the surface and
     * metadata listener before the new one gets them. If no Surface exists yet, the new component
     * receives null and is given the Surface later in onSurfaceTextureAvailable.
     */
    public void setVideoComponent(Player.VideoComponent videoComponent) {
        if (videoComponent == this.videoComponent) {
            return;
        }
        if (this.videoComponent != null) {
            if (surface != null) {
                this.videoComponent.clearVideoSurface(surface);
            }
            this.videoComponent.clearVideoFrameMetadataListener(renderer);
        }
        this.videoComponent = videoComponent;
        if (videoComponent != null) {
            videoComponent.setVideoFrameMetadataListener(renderer);
            videoComponent.setVideoSurface(surface);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach and release the surface on the main thread.
        mainHandler.post(() -> {
            if (surface != null) {
                if (videoComponent != null) {
                    videoComponent.setVideoSurface(null);
                }
                releaseSurface(surfaceTexture, surface);
                surfaceTexture = null;
                surface = null;
            }
        });
    }

    /**
     * Called on the GL thread; the swap is posted to the main thread, the previous texture and
     * surface are released, and only then is the new surface handed to the component.
     */
    private void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
        mainHandler.post(() -> {
            @Nullable SurfaceTexture oldSurfaceTexture = this.surfaceTexture;
            @Nullable Surface oldSurface = surface;
            this.surfaceTexture = surfaceTexture;
            surface = new Surface(surfaceTexture);
            releaseSurface(oldSurfaceTexture, oldSurface);
            if (videoComponent != null) {
                videoComponent.setVideoSurface(surface);
            }
        });
    }

    /**
     * Either argument may be null, and each non-null one is released on its own.
     */
    private static void releaseSurface(@Nullable SurfaceTexture oldSurfaceTexture,
                                       @Nullable Surface oldSurface) {
        if (oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    private final class VideoRenderer implements GLSurfaceView.Renderer,
            VideoFrameMetadataListener {

        /**
         * Maps each frame's release time in nanoseconds to its presentation time in microseconds,
         * filled by the player callback and drained by onDrawFrame.
         */
        private final TimedValueQueue<Long> sampleTimestampQueue;
        /**
         * Set by the frame-available callback and consumed with compareAndSet on the GL thread, so
         * one signal leads to exactly one updateTexImage.
         */
        private final AtomicBoolean frameAvailable;

        private final VideoProcessor videoProcessor;

        private int texture;
        @Nullable
        private SurfaceTexture surfaceTexture;
        /**
         * Last matched presentation time; reused when a draw has no new frame or no queued match.
         */
        private long frameTimestampUs;
        private int width;
        private int height;
        private boolean initialized;

        public VideoRenderer(VideoProcessor videoProcessor) {
            this.videoProcessor = videoProcessor;
            frameAvailable = new AtomicBoolean();
            sampleTimestampQueue = new TimedValueQueue<>();
            width = NO_FRAME;
            height = NO_FRAME;
        }

        // GLSurfaceView.Renderer implementation.

        @Override
        public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
            texture = GlUtil.createExternalTexture();
            surfaceTexture = new SurfaceTexture(texture);
            surfaceTexture.setOnFrameAvailableListener(
                    surfaceTexture -> {
                        frameAvailable.set(true);
                        requestRender();
                    });

            onSurfaceTextureAvailable(surfaceTexture);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            this.width = width;
            this.height = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (videoProcessor == null) {
                return;
            }

            if (!initialized) {
                videoProcessor.initialize();
                initialized = true;
            }

            if (frameWidth != NO_FRAME && frameHeight != NO_FRAME) {
                videoProcessor.setFrameSize(frameWidth, frameHeight);
            }

            // Resetting the fields to NO_FRAME after delivery means setSurfaceSize is called once
            // per onSurfaceChanged, while setFrameSize is repeated on every draw.
            if (this.width != NO_FRAME && this.height != NO_FRAME) {
                videoProcessor.setSurfaceSize(width, height);
                this.width = NO_FRAME;
                this.height = NO_FRAME;
            }

            // If several frames arrive between draws, the flag stays true once and updateTexImage
            // latches only the newest image.
            if (frameAvailable.compareAndSet(true, false)) {
                Assertions.checkNotNull(surfaceTexture).updateTexImage();

                long sampleTimestampNs = surfaceTexture.getTimestamp();
                // The texture timestamp is looked up among the queued release times to recover the
                // frame's presentation time; if nothing is found, frameTimestampUs keeps its
                // earlier value.
                @Nullable Long frameTimestampUs = sampleTimestampQueue.poll(sampleTimestampNs);
                if (frameTimestampUs != null) {
                    this.frameTimestampUs = frameTimestampUs;
                }
            }

            // draw runs on every render, including renders with no new frame, using the current
            // texture contents and timestamp.
            videoProcessor.draw(texture, frameTimestampUs);
        }

        // VideoFrameMetadataListener implementation.
        @Override
        public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs,
                                                  Format format, @Nullable MediaFormat mediaFormat) {
            // Called by the player before each frame is released; the release time is the key that
            // onDrawFrame matches against the texture timestamp.
            sampleTimestampQueue.add(releaseTimeNs, presentationTimeUs);
        }
    }

    /**
     * Takes effect on the next draw, once both width and height differ from NO_FRAME.
     */
    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    /**
     * Every method is called on the GL thread; initialize comes first, and draw receives the
     * external texture id and the frame's presentation time in microseconds.
     */
    public interface VideoProcessor {

        void initialize();
        void setFrameSize(int width, int height);
        void setSurfaceSize(int width, int height);
        void draw(int texture, long timestampUs);
    }
}
