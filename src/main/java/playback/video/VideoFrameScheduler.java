package playback.video;

import android.content.Context;
import android.os.SystemClock;
import android.view.Surface;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.video.VideoFrameReleaseControl;
import androidx.media3.exoplayer.video.VideoFrameReleaseHelper;

/**
 * Decides when, and whether, each decoded video frame is released. C.TIME_UNSET marks a time as
 * not yet set throughout this class.
 */
public final class VideoFrameScheduler {
    /**
     * Media3's VideoFrameReleaseControl.FrameReleaseInfo can only be filled inside its package, so
     * this class fills its own.
     */
    public static final class FrameReleaseInfo {
        public long earlyUs;
        public long releaseTimeNs;
    }

    public final long allowedJoiningTimeMs;
    public final VideoFrameReleaseHelper frameTimingHelper;
    public final VideoFrameReleaseControl.FrameTimingEvaluator frameTimingEvaluator;
    public int firstFrameState;
    public long pendingStartPositionUs;
    public float playbackSpeed;
    public long joiningDeadlineMs;
    public boolean started;
    public boolean hasSurface;
    public boolean pendingJoin;
    public boolean frameSentWithoutSurface;
    public long lastStartTimeUs;
    public long lastInputTimeUs;
    public Clock clock;

    /**
     * Every time field starts at the sentinel and speed starts at 1.0, so the first decideFrame
     * call sees no start position, no last input and no joining deadline.
     */
    public VideoFrameScheduler(Context context, VideoFrameReleaseControl.FrameTimingEvaluator frameTimingEvaluator, long allowedJoiningTimeMs) {
        this.frameTimingEvaluator = frameTimingEvaluator;
        this.allowedJoiningTimeMs = allowedJoiningTimeMs;
        this.frameTimingHelper = new VideoFrameReleaseHelper(context);
        this.firstFrameState = 0;
        this.pendingStartPositionUs = C.TIME_UNSET;
        this.lastInputTimeUs = C.TIME_UNSET;
        this.joiningDeadlineMs = C.TIME_UNSET;
        this.playbackSpeed = 1.0f;
        this.clock = Clock.DEFAULT;
    }

    /**
     * Fills decision.earlyUs with the microseconds until release and decision.releaseTimeNs with the release time in
     * nanoseconds. It returns a code from 0 to 5. The sink is only consulted with a surface, or on
     * the no-surface path.
     */
    public final int decideFrame(long presentationTimeUs, long positionUs, long executionTimeUs, long streamStartPositionUs, boolean allowDrop, boolean forceRender, FrameReleaseInfo decision) throws ExoPlaybackException {
        decision.earlyUs = C.TIME_UNSET;
        decision.releaseTimeNs = C.TIME_UNSET;

        // The start position is latched once, on the first call after onStarted(). The later
        // checks against it detect that the position has not moved since starting.
        if (this.started && this.pendingStartPositionUs == C.TIME_UNSET) {
            this.pendingStartPositionUs = positionUs;
        }

        // Record new frame into timing helper
        if (this.lastInputTimeUs != presentationTimeUs) {
            this.frameTimingHelper.onNextFrame(presentationTimeUs);
            /* Library internals this stood for (not public):
            D_2 helper = this.frameTimingHelper;
            long lastFrameCount = helper.n;
            // Keeps the last scheduled frame as the anchor (count p, release time q) that the
            // release-time prediction below measures from.
            if (lastFrameCount != -1L) {
                helper.p = lastFrameCount;
                helper.q = helper.o;
            }
            helper.m += 1L;
            f_2 timingState = helper.a;
            long presentationTimeNs = presentationTimeUs * 1000L;
            timingState.a.b(presentationTimeNs);
            // When the active detector in timingState.a does not report a.a(), a second detector
            // in b is fed the same timestamps. Before that it may be reset and re-seeded with the
            // previous timestamp d.
            if (timingState.a.a()) {
                timingState.c = false;
            } else if (timingState.d != -9223372036854775807L) {
                if (timingState.c) {
                    e_2 candidate = timingState.b;
                    long frameCount = candidate.d;
                    if (frameCount == 0L ? false : candidate.g[(int) ((frameCount - 1L) % 15L)]) {
                        timingState.b.c();
                        timingState.b.b(timingState.d);
                    }
                } else {
                    timingState.b.c();
                    timingState.b.b(timingState.d);
                }
                timingState.c = true;
                timingState.b.b(presentationTimeNs);
            }
            // Promote the candidate once it has locked onto the frame rate
            if (timingState.c && timingState.b.a()) {
                e_2 previous = timingState.a;
                timingState.a = timingState.b;
                timingState.b = previous;
                timingState.c = false;
            }
            timingState.d = presentationTimeNs;
            // Counts consecutive frames for which the active detector has not reported a(). Any
            // true result resets it to 0.
            timingState.e = timingState.a.a() ? 0 : timingState.e + 1;
            helper.c();
            */
            this.lastInputTimeUs = presentationTimeUs;
        }

        // Example: a frame 66000 us ahead of the position at speed 2.0 gives 33000 us. Time
        // already spent since executionTimeUs is then subtracted while started.
        double deltaUs = presentationTimeUs - positionUs;
        double speed = this.playbackSpeed;
        long timeToRenderUs = (long) (deltaUs / speed);

        if (this.started) {
            this.clock.getClass();
            long elapsedUs = Util.msToUs(SystemClock.elapsedRealtime());
            timeToRenderUs -= elapsedUs - executionTimeUs;
        }

        decision.earlyUs = timeToRenderUs;

        // Dropping is decided before the surface or the evaluator is considered, and forceRender
        // overrides it.
        if (allowDrop && !forceRender) {
            return 3;
        }

        if (!this.hasSurface) {
            // Remembered so isWaitingForJoin(true) can end the joining deadline after frames went
            // out without a surface.
            this.frameSentWithoutSurface = true;
            boolean ignore = this.frameTimingEvaluator.shouldIgnoreFrame(timeToRenderUs, positionUs, executionTimeUs, forceRender, true);
            if (!ignore) {
                // A frame not to ignore returns 3 only while started and less than 30000 us before
                // release. Otherwise 5 is returned.
                return (this.started && decision.earlyUs < 30000L) ? 3 : 5;
            }
            return 4;
        }

        int state;
        boolean releaseImmediately = false;

        // The joining-state rules apply only when no deadline is active, or when
        // setJoiningDeadline marked the join as pending.
        if (this.joiningDeadlineMs == C.TIME_UNSET || this.pendingJoin) {
            state = this.firstFrameState;
            if (state == 0) {
                releaseImmediately = this.started;
            } else if (state == 1) {
                releaseImmediately = true;
            } else if (state == 2) {
                releaseImmediately = positionUs >= streamStartPositionUs;
            } else if (state == 3) {
                this.clock.getClass();
                long sinceStartUs = Util.msToUs(SystemClock.elapsedRealtime()) - this.lastStartTimeUs;
                // State 3 requires all of these: the position has moved since start, the frame is
                // over 30000 us late, and sinceStartUs exceeds 100000.
                releaseImmediately = this.started
                        && this.pendingStartPositionUs != C.TIME_UNSET
                        && this.pendingStartPositionUs != positionUs
                        && timeToRenderUs < -30000L
                        && sinceStartUs > 100000L;
            } else {
                throw new IllegalStateException();
            }
        } else {
            releaseImmediately = false;
        }

        if (releaseImmediately) {
            return 0;
        }

        // Not started, or the position has not advanced since start, means the frame is held back.
        if (!this.started || positionUs == this.pendingStartPositionUs) {
            return 5;
        }

        // Main decision: schedule the frame
        this.clock.getClass();
        long systemTimeNs = System.nanoTime();
        VideoFrameReleaseHelper helper = this.frameTimingHelper;
        long adjustedReleaseTimeNs = systemTimeNs + (decision.earlyUs * 1000L);
        adjustedReleaseTimeNs = helper.adjustReleaseTime(adjustedReleaseTimeNs);
        /* Library internals this stood for (not public):

        // Prefer the release time predicted from the detected frame rate when it is close enough
        if (helper.p != -1L && helper.a.a.a()) {
            f_2 timingState = helper.a;
            long frameDurationNs;
            if (timingState.a.a()) {
                e_2 current = timingState.a;
                long matchingFrames = current.e;
                frameDurationNs = matchingFrames == 0L ? 0L : current.f / matchingFrames;
            } else {
                frameDurationNs = -9223372036854775807L;
            }
            // Example: 3 frames after the anchor, a 33333333 ns frame duration and speed 1.0
            // predict q + 99999999 ns. This is used only within 20000000 ns of the clock-based
            // time. Otherwise the anchor is dropped and rebuilt.
            long predictedReleaseTimeNs = helper.q + (long) ((helper.m - helper.p) * frameDurationNs / helper.i);
            if (Math.abs(adjustedReleaseTimeNs - predictedReleaseTimeNs) <= 20000000L) {
                adjustedReleaseTimeNs = predictedReleaseTimeNs;
            } else {
                helper.m = 0L;
                helper.p = -1L;
                helper.n = -1L;
            }
        }
        helper.n = helper.m;
        helper.o = adjustedReleaseTimeNs;

        // Snap the release time to the closest vsync, minus the vsync offset
        C_2 timingSource = helper.c;
        if (timingSource != null && helper.k != -9223372036854775807L) {
            long vsyncTimeNs = timingSource.d;
            if (vsyncTimeNs != -9223372036854775807L) {
                long vsyncDurationNs = helper.k;
                // Example: vsync at 0 and a period of 16000000 with a release at 40000000 give a
                // previous vsync of 32000000 and a next of 48000000. That is a tie, and ties go to
                // the previous vsync. helper.l is then subtracted.
                long nextVsyncNs = (adjustedReleaseTimeNs - vsyncTimeNs) / vsyncDurationNs * vsyncDurationNs + vsyncTimeNs;
                long previousVsyncNs;
                if (adjustedReleaseTimeNs <= nextVsyncNs) {
                    previousVsyncNs = nextVsyncNs - vsyncDurationNs;
                } else {
                    previousVsyncNs = nextVsyncNs;
                    nextVsyncNs = vsyncDurationNs + nextVsyncNs;
                }
                adjustedReleaseTimeNs = (nextVsyncNs - adjustedReleaseTimeNs >= adjustedReleaseTimeNs - previousVsyncNs
                        ? previousVsyncNs : nextVsyncNs) - helper.l;
            }
        }
        */

        decision.releaseTimeNs = adjustedReleaseTimeNs;
        // decision.earlyUs is recomputed from the snapped time, so the evaluator and the lateness
        // checks below see the adjusted delay.
        decision.earlyUs = (adjustedReleaseTimeNs - systemTimeNs) / 1000L;

        boolean joining;
        // While a deadline runs and the join is not pending, late frames return 3 instead of 2,
        // and the evaluator is told it is joining.
        if (this.joiningDeadlineMs != C.TIME_UNSET && !this.pendingJoin) {
            joining = true;
        } else {
            joining = false;
        }

        boolean ignore = this.frameTimingEvaluator.shouldIgnoreFrame(decision.earlyUs, positionUs, executionTimeUs, forceRender, joining);
        if (!ignore) {
            boolean isLate = decision.earlyUs < -30000L && !forceRender;
            if (isLate) {
                return joining ? 3 : 2;
            }
            // Frames not to ignore and not late return 5 when more than 50000 us early. Otherwise
            // they return 1.
            return decision.earlyUs > 50000L ? 5 : 1;
        }
        return 4;
    }

    /**
     * Returns true while the joining deadline lies in the future, and clears the deadline once it
     * has passed. With rendererOtherwiseReady set, state 3 or a frame sent without a surface
     * cancels the deadline and still returns true once.
     */
    public final boolean isWaitingForJoin(boolean rendererOtherwiseReady) {
        boolean wasSet = false;
        if (rendererOtherwiseReady) {
            if (this.firstFrameState == 3 || (!this.hasSurface && this.frameSentWithoutSurface)) {
                this.joiningDeadlineMs = C.TIME_UNSET;
                wasSet = true;
            }
        }
        if (this.joiningDeadlineMs != C.TIME_UNSET) {
            this.clock.getClass();
            if (SystemClock.elapsedRealtime() < this.joiningDeadlineMs) {
                return true;
            }
            this.joiningDeadlineMs = C.TIME_UNSET;
        }
        return wasSet;
    }

    public final void setJoiningDeadline(boolean pendingJoin) {
        this.pendingJoin = pendingJoin;
        long deadline = this.allowedJoiningTimeMs;
        long result;
        // A non-positive allowedJoiningTimeMs disables joining, leaving the deadline unset.
        if (deadline > 0L) {
            this.clock.getClass();
            result = SystemClock.elapsedRealtime() + deadline;
        } else {
            result = C.TIME_UNSET;
        }
        this.joiningDeadlineMs = result;
    }

    /**
     * Resets the frame counters so the next frame becomes a fresh prediction anchor. Display 0 is
     * the default display.
     */
    public final void onStarted() {
        this.started = true;
        this.clock.getClass();
        this.lastStartTimeUs = Util.msToUs(SystemClock.elapsedRealtime());

        this.frameTimingHelper.onStarted();
        /* Library internals this stood for (not public):
        D_2 helper = this.frameTimingHelper;
        helper.d = true;
        helper.m = 0L;
        helper.p = -1L;
        helper.n = -1L;

        B_2 displayListener = helper.b;
        if (displayListener != null) {
            DisplayManager manager = displayListener.a;
            C_2 timingSource = helper.c;
            timingSource.getClass();
            timingSource.e.sendEmptyMessage(2);
            Handler handler = t.x_2.k(null);
            manager.registerDisplayListener(displayListener, handler);
            Display defaultDisplay = manager.getDisplay(0);
            D_2.a(displayListener.b, defaultDisplay);
        }

        helper.d(false);
        */
    }

    /**
     * Clears the deadline so isWaitingForJoin reports false after stopping. The display listener
     * registered in onStarted() is removed here.
     */
    public final void onStopped() {
        this.started = false;
        this.joiningDeadlineMs = C.TIME_UNSET;

        this.frameTimingHelper.onStopped();
        /* Library internals this stood for (not public):
        D_2 helper = this.frameTimingHelper;
        helper.d = false;

        B_2 displayListener = helper.b;
        if (displayListener != null) {
            displayListener.a.unregisterDisplayListener(displayListener);
            C_2 timingSource = helper.c;
            timingSource.getClass();
            timingSource.e.sendEmptyMessage(3);
        }

        helper.b();
        */
    }

    /**
     * Mode 0 forces state 1 and mode 1 forces state 0. Mode 2 only lowers the state to at most 2.
     * Any other mode throws.
     */
    public final void setMode(int mode) {
        if (mode == 0) {
            this.firstFrameState = 1;
        } else if (mode != 1) {
            if (mode != 2) {
                throw new IllegalStateException();
            }
            this.firstFrameState = Math.min(this.firstFrameState, 2);
        } else {
            this.firstFrameState = 0;
        }
    }

    /**
     * Both detectors and the last timestamp are cleared, so frame-rate detection restarts from the
     * next frame.
     */
    public final void onFormatFrameRateChanged(float formatFrameRate) {
        this.frameTimingHelper.onFormatChanged(formatFrameRate);
        /* Library internals this stood for (not public):
        D_2 helper = this.frameTimingHelper;
        helper.f = factor;

        f_2 timingState = helper.a;
        timingState.a.c();
        timingState.b.c();
        timingState.c = false;
        timingState.d = -9223372036854775807L;
        timingState.e = 0;

        helper.c();
        */
    }

    public final void setOutputSurface(Surface surface) {
        this.hasSurface = surface != null;
        this.frameSentWithoutSurface = false;

        this.frameTimingHelper.onSurfaceChanged(surface);
        /* Library internals this stood for (not public):
        D_2 helper = this.frameTimingHelper;
        // The timing helper is reset only when a different Surface object arrives. Setting the
        // same surface again keeps its state.
        boolean surfaceChanged = helper.e != surface;
        if (surfaceChanged) {
            helper.b();
            helper.e = surface;
            helper.d(true);
        }
        */

        // A new surface can only lower the joining state, capping it at 1.
        this.firstFrameState = Math.min(this.firstFrameState, 1);
    }

    public final void setPlaybackSpeed(float speed) {
        // Speed divides the time-to-render and the predicted release offset, so it must be
        // positive.
        Assertions.checkArgument(speed > 0.0f);
        // An unchanged speed returns early so existing prediction anchors survive.
        if (speed == this.playbackSpeed) return;
        this.playbackSpeed = speed;

        this.frameTimingHelper.onPlaybackSpeed(speed);
        /* Library internals this stood for (not public):
        D_2 helper = this.frameTimingHelper;
        helper.i = speed;
        helper.m = 0L;
        helper.p = -1L;
        helper.n = -1L;
        helper.d(false);
        */
    }
}
