/*
 * Wraps a ZBar camera scanner and a full-size transparent button in a transparent AbsoluteLayout,
 * and drives them through numbered states. The constructor asks for the camera permission when it
 * is missing and wires scan results to a ReaderHolder and button clicks to a ReaderClickListener.
 * It then either takes the shared camera lock and enters state 0, or enters state 2. Each setState
 * call tears down the camera, timer and button before setting up the new state. States 0 and 2
 * call startScanning, which opens a camera and stores a fresh countdown in timer.
 */
package nornefen.gourmate4g;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import nornefen.cloudpos.android_client.R;

import java.util.concurrent.Semaphore;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import app.core.AppState;
import app.core.ReaderClickListener;
import app.core.ReaderCountDownTimer;
import app.core.ReaderHolder;
import app.core.ViewSettings;

public class VECodeReader extends AbsoluteLayout implements ViewSettings
{
    /**
     * Starts with one permit. The constructor takes it without blocking through tryAcquire, and a
     * reader that fails to get it goes straight to state 2.
     */
    public final static Semaphore cameraLock = new Semaphore(1);
    /**
     * Shared by all instances. It is checked before tryAcquire and set to true once the permit is
     * taken.
     */
    public static boolean cameraInUse = false;

    public String text = "";
    /**
     * Holds the countdown that startScanning starts, so that setState can cancel it.
     */
    public CountDownTimer timer;
    public final ZBarScannerView scanner;
    public final Button resumeButton;
    /**
     * Written only by setState. The constructor always calls setState, so this default of 2 never
     * survives construction.
     */
    public int state = 2;//0 INIT, 1 LOADING, 2 RUNNING, 4 RESUME, 5 COMPLETED

    public VECodeReader(Context context)
    {
        super(context);

        setFocusable(false);
        setBackgroundColor(Color.TRANSPARENT);

        // Runtime permission checks apply from Android 6.0 (M); below that, the camera permission
        // is granted at install. The request is asynchronous, so construction carries on and
        // builds the scanner either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(App.appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            //request the camera permission
            ActivityCompat.requestPermissions(App.currentActivity, new String[] {Manifest.permission.CAMERA}, 101);

            //show a snackbar explaining the permission, with "Change" wired to changeListener
            ReaderClickListener changeListener = new ReaderClickListener(this, 0);
            // The Snackbar is anchored to the activity's content root rather than to this view,
            // which may not be attached yet.
            Snackbar.make(App.currentActivity.findViewById(android.R.id.content), "Barcode / QC Code scanner require Camera permission", Snackbar.LENGTH_LONG)
                    .setAction("Change", changeListener)
                    .show();
        }

        scanner = new ZBarScannerView(App.currentActivity);
        scanner.setAutoFocus(true);
        // ZBar hands each decoded result to this handler, which is given this reader.
        scanner.setResultHandler(new ReaderHolder(this));
        addView(scanner);

        resumeButton = new Button(App.currentActivity);
        resumeButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        resumeButton.setText(R.string.resume);
        resumeButton.setTextSize(40);
        resumeButton.setBackgroundColor(Color.TRANSPARENT);
        // Stays hidden until setState shows it with a state label. Its params are MATCH_PARENT
        // both ways, so it spans the reader.
        resumeButton.setVisibility(GONE);
        // Built with 1 here and with 0 for the snackbar's action.
        resumeButton.setOnClickListener(new ReaderClickListener(this, 1));
        addView(resumeButton);

        // All three tests must pass. Because && short-circuits, a permit is taken only when the
        // setting is enabled and no reader has marked the camera in use. A failed tryAcquire
        // returns at once.
        if(AppState.sslSettings.enabled && !VECodeReader.cameraInUse && VECodeReader.cameraLock.tryAcquire())
        {
            VECodeReader.cameraInUse = true;
            setState(0);//INIT
            // Gets 1000 * 4 = 4000 and 100 with flag 0. This timer is not stored in timer, so
            // setState's cancel does not reach it.
            new ReaderCountDownTimer(this, 1000 * 4, 100, 0).start();
        }
        else
            setState(2);//RUNNING
    }

    /**
     * Every call first stops the camera, the timer and the button, so each state starts from
     * nothing.
     */
    public final void setState(int state)
    {
        // Stopping first means a state that does not scan leaves the camera closed, and a scanning
        // state reopens it from scratch.
        scanner.stopCamera();

        if(timer != null)
            timer.cancel();

        // Hides the button and clears its label; only states with a label show it again.
        showButton("", false);

        this.state = state;

        // State 0 scans with the initialize label on top; 1, 4 and 5 show a label over a stopped
        // camera; 2 scans with no button. 3 or any other number leaves the camera stopped and the
        // button hidden.
        switch (state)
        {
            case 0://INIT
                startScanning();
                showButton(getResources().getString(R.string.initialize), true);
                break;
            case 1://LOADING
                showButton(getResources().getString(R.string.loading), true);
                break;
            case 2://RUNNING
                startScanning();
                break;
            case 4://RESUME
                showButton(getResources().getString(R.string.resume), true);
                break;
            case 5://COMPLETED
                showButton(getResources().getString(R.string.completed), true);
        }
    }

    @Override
    public final boolean setText2(String text)
    {
        // Returns false when the text is unchanged, so callers can tell nothing changed. A null
        // argument throws NullPointerException in contentEquals.
        if (this.text.contentEquals(text))
            return false;

        this.text = text;

        return true;
    }

    public final void showButton(String text, boolean visible)
    {
        if(visible)
            resumeButton.setVisibility(VISIBLE);
        else
            resumeButton.setVisibility(GONE);

        // The text is set even when hiding, so hiding with "" also clears the label.
        resumeButton.setText(text);
    }

    public final void startScanning()
    {
        // Stays -1 when the device reports no cameras, and that -1 is then passed to startCamera.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        //first back-facing camera, else the last one checked
        for (int i = 0; i < numberOfCameras; i++)
        {
            Camera.getCameraInfo(i, cameraInfo);

            // Assigned before the facing test. For example, with two front cameras the loop ends
            // with 1.
            cameraId = i;

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                break;
        }

        // ZBar opens the camera on its own handler thread.
        scanner.startCamera(cameraId);

        // Replaces the field each time. Its only caller, setState, has already cancelled the
        // previous timer.
        timer = new ReaderCountDownTimer(this, 1000 * 60, 1000, 1).start();
    }

    @Override
    public final String getLabel()
    {
        return text;
    }

    /**
     * This and the remaining setters return false or do nothing, because the reader keeps no
     * children, hint, padding or sizing of its own.
     */
    @Override
    public final boolean removeChildView(View view)
    {
        return false;
    }

    @Override
    public final boolean setMaxLines2(int maxLines)
    {
        return false;
    }

    @Override
    public final boolean setInputTypeFlags(int flags)
    {
        return false;
    }

    @Override
    public final boolean setPasswordMethod(PasswordTransformationMethod method)
    {
        return false;
    }

    @Override
    public final boolean setHint2(String hint)
    {
        return false;
    }

    @Override
    public final void reset()
    {
    }

    @Override
    public final boolean setError(String error)
    {
        return false;
    }

    @Override
    public final boolean setPadding2(int top, int right, int bottom, int left)
    {
        return false;
    }

    @Override
    public final boolean setContentHeight(int height)
    {
        return false;
    }

    @Override
    public final boolean setScaleType(ImageView.ScaleType st)
    {
        return false;
    }

    @Override
    public final boolean setTextSize2(int ts)
    {
        return false;
    }

    @Override
    public final boolean setContentWidth(int width)
    {
        return false;
    }

    @Override
    public final boolean addChildView(View view, int index)
    {
        return false;
    }

    @Override
    public final boolean setLineSpacing(int spacing)
    {
        return false;
    }
}
