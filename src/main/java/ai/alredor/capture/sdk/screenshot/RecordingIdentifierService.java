/*
 * Shows a floating overlay in the bottom-end corner of the screen, with a record card, a cancel
 * card and a running MM:SS counter. onStartCommand builds it once: it inflates the layout, builds
 * the window params, attaches the view, wires the clicks and starts a one-second tick on a
 * main-looper handler. Each click posts a RecordSelectionState on the default EventBus, and this
 * service, registered in onCreate, receives it in onScreenRecordEnd. A selected state opens the
 * issue screen; an unselected one shows the widget. onDestroy stops the tick, unregisters and
 * removes the overlay, so it expects onStartCommand to have attached the view first.
 */
package ai.alredor.capture.sdk.screenshot;

import ai.alredor.capture.sdk.R;
import ai.alredor.capture.sdk.ui.IssueActivity;
import ai.alredor.capture.sdk.ui.AlredorWidgetScreen;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import app.databinding.RecordDialogBaseBinding;
import app.support.ApplicationHolder;
import activity.result.RecordSelectionState;

import app.util.AlredorUtils;
import app.util.StringUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class RecordingIdentifierService extends Service {
    /**
     * Bound to the main looper, so every tick and every counter text update runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable tickRunnable;
    public LinearLayout floatingView;
    public RecordDialogBaseBinding binding;
    public WindowManager windowManager;
    /**
     * Replaced by a fresh object on each click rather than mutated.
     */
    public RecordSelectionState screenRecordEvent;
    public WindowManager.LayoutParams layoutParams;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a bare explicit intent with no extras, the same as stopIntent; the two differ only in
     * how callers use them.
     */
    public static Intent startIntent() {
        return new Intent(ApplicationHolder.getInstance().getApplication(), RecordingIdentifierService.class);
    }

    /**
     * stopService matches on the component, so an intent with no extras is enough to stop this
     * service.
     */
    public static Intent stopIntent() {
        return new Intent(ApplicationHolder.getInstance().getApplication(), RecordingIdentifierService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null binding means no overlay exists yet, so repeated start commands reuse the one
        // view and the one running timer.
        if (binding == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.floating_layout, null, false);
            screenRecordEvent = new RecordSelectionState();

            createLayoutParams();
            positionView();
            setClickListeners();
            initTimer();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * ASYNC delivery means this runs off the posting thread. Each click posts a new
     * RecordSelectionState, and only its selected flag tells the outcomes apart.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onScreenRecordEnd(RecordSelectionState recordSelectionState) {
        if (recordSelectionState.isSelected()) {
            IssueActivity.launch(null, "record_issue");
        } else {
            AlredorWidgetScreen.showWidget();
        }

    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Registering in onCreate means the subscriber is in place before onStartCommand can
        // attach the cards that post events.
        EventBus.getDefault().register(this);
        setTheme(R.style.Theme_Transparent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so it cannot run after destroy and write to the removed view.
        handler.removeCallbacks(tickRunnable);
        EventBus.getDefault().unregister(this);
        windowManager.removeView(binding.getRoot());
    }

    public final void createLayoutParams() {
        int layoutFlag;
        // From O on, overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // WRAP_CONTENT sizes the window to the card, and FLAG_NOT_FOCUSABLE lets key input go to
        // the windows behind it.
        layoutParams = new WindowManager.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                layoutFlag, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    public final void positionView() {
        // With BOTTOM|END gravity, x and y are offsets from that corner, so 0 and 0 pin the
        // overlay flush to it.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.x = 0;
        layoutParams.y = 0;

        // Needs layoutParams, so createLayoutParams must run before this.
        attachView();
    }

    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            // The listener removes itself on the first layout pass, so its body runs only once.
            RecordingIdentifierService.this.floatingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    public final void attachView() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(binding.getRoot(), layoutParams);
        floatingView = binding.layout;
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        ViewTreeObserver viewTreeObserver = floatingView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
    }

    public final void setClickListeners() {
        // Choosing record posts a new state with selected set to true, so a state still being
        // delivered is not changed by a later click. The overlay is left in place here.
        binding.cardRecordSelect.setOnClickListener(view -> {
            screenRecordEvent = new RecordSelectionState();
            screenRecordEvent.setSelected(true);
            EventBus.getDefault().post(screenRecordEvent);
        });

        // Stops the capture service and then this one before posting an unselected state, which
        // makes onScreenRecordEnd show the widget.
        binding.cardRecordCancel.setOnClickListener((view) -> {
            getApplicationContext().stopService(ScreenCaptureService.createStopIntent());
            getApplicationContext().stopService(stopIntent());
            screenRecordEvent = new RecordSelectionState();
            screenRecordEvent.setSelected(false);
            EventBus.getDefault().post(screenRecordEvent);
        });
    }



    public final void initTimer() {
        // Captured once when the timer is set up; every tick measures the elapsed time from this
        // instant.
        final Date recordingStartDate = new Date();
        tickRunnable = new Runnable() {
            public void run() {
                try {
                    // Rescheduling first keeps the one-second loop going even if a later step
                    // throws into the catch below.
                    RecordingIdentifierService.this.scheduleTick();
                    Date recordingEndDate = new Date();
                    if (recordingEndDate.after(recordingStartDate)) {
                        // The start time minus the end time is negative, which is why Math.abs
                        // follows. For 125000 ms elapsed, minutes are -125000/60000 = -2, then %60
                        // gives -2, then abs gives 2. Seconds are -125000/1000 = -125, then %60
                        // gives -5, then abs gives 5, so the counter shows 02:05. Minutes wrap at
                        // 60, so 3,660,000 ms shows 01:00.
                        long timeDiff = recordingStartDate.getTime() - recordingEndDate.getTime();
                        long diffInMinutes = Math.abs(timeDiff / 60000L % 60L);
                        long diffInSeconds = Math.abs(timeDiff / 1000L % 60L);
                        updateElapsedText(diffInMinutes, diffInSeconds);
                    } else {
                        // When now is not after the start (the same millisecond, or a clock set
                        // back), this cancels the tick just posted above, which ends the loop.
                        handler.removeCallbacks(tickRunnable);
                    }
                } catch (Exception ex) {
                    AlredorUtils.showToast("Something went wrong");
                    Log.e("RecordingIdentifier", StringUtils.isBlank(ex.getMessage()) ? "Exception message is empty" : ex.getMessage(), ex);
                }
            }
        };

        scheduleTick();
    }

    /**
     * For example, 2 and 5 become "02:05", while 12 and 30 become "12:30" with no padding.
     */
    public final void updateElapsedText(long diffInMinutes, long diffInSeconds) {
        StringBuilder elapsedText = new StringBuilder();
        // Pad minutes and seconds separately to keep the MM:SS format
        if (diffInMinutes <= 9L) {
            elapsedText.append("0");
        }
        elapsedText.append(diffInMinutes).append(":");
        if (diffInSeconds <= 9L) {
            elapsedText.append("0");
        }
        elapsedText.append(diffInSeconds);

        setTimerText(elapsedText);
    }

    public final void setTimerText(StringBuilder elapsedText) {
        binding.textRecordingCount.setText(elapsedText);
    }

    public final void scheduleTick() {
        // Each run posts the next run, so at most one tick is pending at a time.
        handler.postDelayed(tickRunnable, 1000L);
    }


}
