package nornefen.gourmate4g;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;

import nornefen.cloudpos.android_client.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Semaphore;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import p4.v_2;

import q3.p_2;
import q3.q_2;

import app.core.AppState;
import app.core.ReaderClickListener;
import app.core.ReaderCountDownTimer;
import app.core.ReaderHolder;
import app.core.ViewSettings;

/**
 * Hosts a ZBar scanner view with a full-size transparent button over it that shows status text or
 * a resume prompt. Of the ViewSettings setters, only setText2 does anything; the rest return
 * false.
 */
public class VECodeReader extends AbsoluteLayout implements ViewSettings
{
    /**
     * One permit plus the cameraInUse flag let only one reader at a time start through INIT. Any
     * other reader goes straight to RUNNING.
     */
    public final static Semaphore cameraLock = new Semaphore(1);
    public static boolean cameraInUse = false;

    public String text = "";
    public CountDownTimer timer;
    public final ZBarScannerView scanner;
    public final Button resumeButton;
    /**
     * setState has no case for 3, so passing 3 only tears everything down and leaves the view
     * idle.
     */
    public int state = 2;//0 INIT, 1 LOADING, 2 RUNNING, 4 RESUME, 5 COMPLETED

    public VECodeReader(Context context)
    {
        super(context);

        setFocusable(false);
        setBackgroundColor(0);

        // Runtime permissions exist from API 23, so only those versions can need the request and
        // the snackbar below.
        if (Build.VERSION.SDK_INT > 22 && v.f_2.a(App.appContext, "android.permission.CAMERA") != 0)
        {
            //request the camera permission
            Activity activity = App.currentActivity;
            String[] permissions = {"android.permission.CAMERA"};
            HashSet<Integer> skipped = new HashSet<>();

            if (TextUtils.isEmpty(permissions[0]))
                throw new IllegalArgumentException(android.support.v4.media.a_2.g(new StringBuilder("Permission request for permissions "),
                        Arrays.toString(permissions), " must not contain null or empty values"));

            if (!v_2.v() && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS"))
                skipped.add(0);

            // With a single permission, skippedCount is 0 or 1. A count of 1 would make a
            // zero-length array, which is why the request is then skipped.
            int skippedCount = skipped.size();
            String[] filtered = skippedCount > 0 ? new String[1 - skippedCount] : permissions;

            if (skippedCount != 1)//nothing left to request otherwise
            {
                if (skippedCount > 0 && !skipped.contains(0))
                    filtered[0] = permissions[0];

                // From API 23 the full array goes out with 101. Older versions post the filtered
                // array to the main looper instead.
                if (Build.VERSION.SDK_INT >= 23)
                    v.c_2.b(activity, permissions, 101);
                else if (activity instanceof v.d_2)
                    new Handler(Looper.getMainLooper()).post(new v.a_2(activity, filtered));
            }

            //find the parent for the snackbar
            View view = App.currentActivity.findViewById(android.R.id.content);
            ViewGroup parentGroup = null;
            // The walk starts at android.R.id.content. A CoordinatorLayout is taken at once, and
            // the content FrameLayout ends the search. Any other FrameLayout is kept as a fallback
            // while the walk goes up to the root.
            do
            {
                if (view instanceof CoordinatorLayout)
                {
                    parentGroup = (ViewGroup) view;
                    break;
                }

                if (view instanceof FrameLayout)
                {
                    if (view.getId() == android.R.id.content)
                    {
                        parentGroup = (ViewGroup) view;
                        break;
                    }
                    parentGroup = (ViewGroup) view;
                }

                if (view != null)
                {
                    ViewParent parent = view.getParent();
                    view = parent instanceof View ? (View) parent : null;
                }
            }
            while (view != null);

            // This throws out of the constructor, so no reader is built without a host for the
            // message.
            if (parentGroup == null)
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");

            //build the snackbar explaining the permission
            Context parentContext = parentGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(parentContext);
            // If both attributes resolve (neither is -1), the mtrl snackbar layout is inflated;
            // otherwise the design layout is.
            TypedArray array = parentContext.obtainStyledAttributes(q3.n_2.B);
            int resourceId = array.getResourceId(0, -1);
            int resourceId1 = array.getResourceId(1, -1);
            array.recycle();

            SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate(resourceId != -1 && resourceId1 != -1
                    ? com.google.android.material.R.layout.mtrl_layout_snackbar_include
                    : com.google.android.material.R.layout.design_layout_snackbar_include, parentGroup, false);

            q3.n_2 snackbar = new q3.n_2(parentContext, parentGroup, contentLayout, contentLayout);
            ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getMessageView()
                    .setText("Barcode / QC Code scanner require Camera permission");
            snackbar.k = 0;

            ReaderClickListener changeListener = new ReaderClickListener(this, 0);
            Button actionView = ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getActionView();
            // The label is a fixed non-empty string, so the action is always shown and wired to
            // changeListener.
            if (!TextUtils.isEmpty("Change"))
            {
                snackbar.A = true;
                actionView.setVisibility(VISIBLE);
                actionView.setText("Change");
                actionView.setOnClickListener(new q3.m(snackbar, changeListener));
            }
            else
            {
                actionView.setVisibility(GONE);
                actionView.setOnClickListener(null);
                snackbar.A = false;
            }

            //show the snackbar
            q_2 manager = q_2.b();
            int duration = snackbar.k;
            int timeout = -2;
            // A duration of -2 passes through unchanged. From API 29 the accessibility manager may
            // lengthen other durations; the flags are icons and text, plus controls when an action
            // is shown.
            if (duration != -2)
            {
                AccessibilityManager accessibilityManager = snackbar.z;
                if (Build.VERSION.SDK_INT >= 29)
                    timeout = accessibilityManager.getRecommendedTimeoutMillis(duration, (snackbar.A ? 4 : 0) | 1 | 2);
                else
                    timeout = snackbar.A && accessibilityManager.isTouchExplorationEnabled() ? -2 : duration;
            }

            q3.i_2 callback = snackbar.s;
            // Holding manager.a, a callback that is already current only gets its timeout updated
            // and its pending messages rescheduled. Otherwise it becomes the next entry, reusing
            // that entry if the callback matches. manager.c is cleared and manager.g() called only
            // when there is no current entry or manager.a(current, 4) returns false.
            synchronized (manager.a)
            {
                if (manager.c(callback))
                {
                    p_2 current = manager.c;
                    current.b = timeout;
                    manager.b.removeCallbacksAndMessages(current);
                    manager.f(manager.c);
                }
                else
                {
                    p_2 next = manager.d;
                    if (next != null && callback != null && next.a.get() == callback)
                        manager.d.b = timeout;
                    else
                        manager.d = new p_2(timeout, callback);

                    p_2 current = manager.c;
                    if (current == null || !manager.a(current, 4))
                    {
                        manager.c = null;
                        manager.g();
                    }
                }
            }
        }

        // The scanner is built even while the permission is still missing.
        scanner = new ZBarScannerView(App.currentActivity);
        scanner.setAutoFocus(true);
        scanner.setResultHandler(new ReaderHolder(this));
        addView(scanner);

        resumeButton = new Button(App.currentActivity);
        resumeButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        resumeButton.setText(R.string.resume);
        resumeButton.setTextSize(40);
        resumeButton.setBackgroundColor(0);
        resumeButton.setVisibility(GONE);
        resumeButton.setOnClickListener(new ReaderClickListener(this, 1));
        addView(resumeButton);

        // Short-circuit order means tryAcquire runs only when scanning is enabled and no reader
        // holds the camera. The winner starts in INIT with a 4000 ms timer ticking every 100 ms,
        // which is 40 ticks.
        if(AppState.settings.enabled && !VECodeReader.cameraInUse && VECodeReader.cameraLock.tryAcquire())
        {
            VECodeReader.cameraInUse = true;
            setState(0);//INIT
            new ReaderCountDownTimer(this, 1000 * 4, 100, 0).start();
        }
        else
            setState(2);//RUNNING
    }

    /**
     * Every call first stops the camera, the handler thread, the timer and the button, so each
     * state starts from nothing. Nulling f and j makes repeated calls skip the teardown and lets
     * startScanning create a fresh j.
     */
    public final void setState(int state)
    {
        if(scanner.f != null)
        {
            scanner.g.c();
            scanner.g.f = null;
            scanner.g.l = null;
            scanner.f.a.release();
            scanner.f = null;
        }

        if(scanner.j != null)
        {
            scanner.j.quit();
            scanner.j = null;
        }

        if(timer != null)
            timer.cancel();

        showButton("", false);

        this.state = state;

        switch (state)
        {
            case 0://INIT
                startScanning();
                // INIT runs the camera and also shows the initialize label over the preview.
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
        // Returns true only when the text actually changes. A null argument throws
        // NullPointerException.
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

        resumeButton.setText(text);
    }

    /**
     * With no cameras, cameraId stays -1 and is still posted. The 60000 ms timer ticks once a
     * second, 60 ticks, and replaces the one setState cancelled.
     */
    public final void startScanning()
    {
        ZBarScannerView ze = scanner;

        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        //first back-facing camera, else the last one checked
        for (int i = 0; i < numberOfCameras; i++)
        {
            Camera.getCameraInfo(i, cameraInfo);

            cameraId = i;

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                break;
        }

        // setState nulls j, so after a state change a new thread is created here.
        if (ze.j == null)
            ze.j = new u4.a_2(ze);

        HandlerThread handlerThread = ze.j;
        new Handler(handlerThread.getLooper()).post(new g1.q_2(cameraId, handlerThread, 3));

        timer = new ReaderCountDownTimer(this, 1000 * 60, 1000, 1).start();
    }

    @Override
    public final String getLabel()
    {
        return text;
    }

    @Override
    public final boolean attachView(View view)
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
    public final boolean setGravity2(int gravity)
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
    public final boolean setMaxWidth(int maxWidth)
    {
        return false;
    }

    @Override
    public final boolean setVisibilityFor(View view, int visibility)
    {
        return false;
    }

    @Override
    public final boolean setLineSpacing(int spacing)
    {
        return false;
    }
}
