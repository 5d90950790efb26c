/*
 * Timer whose only work is in onFinish; onTick is empty, so the interval matters only to
 * CountDownTimer itself.
 */
package app.core;

import android.os.CountDownTimer;

import nornefen.gourmate4g.VECodeReader;

/**
 * Mode 0 ends the INIT warm-up: the camera lock is freed and scanning starts, unless the reader
 * has left INIT meanwhile. Mode 1 ends a scan window: the reader waits for Resume.
 */
public final class ReaderCountDownTimer extends CountDownTimer {
    public final VECodeReader reader;
    public final int mode;

    public ReaderCountDownTimer(VECodeReader reader, long millis, long interval, int mode) {
        super(millis, interval);
        this.reader = reader;
        this.mode = mode;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0:
                // The shared flag and the lock are released every time, even when the reader has
                // already left state 0.
                VECodeReader.cameraInUse = false;
                VECodeReader.cameraLock.release();
                // State 0 is the warm-up; any other state means something else moved the reader
                // on, so it is not overridden.
                if (reader.state == 0)
                    reader.setState(2);
                return;
            default:
                // State 4 is the wait that a ReaderClickListener mode 1 click leaves by setting
                // state 2.
                reader.setState(4);
                return;
        }
    }
}
