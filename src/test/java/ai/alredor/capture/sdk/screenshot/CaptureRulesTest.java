/*
 * Robolectric tests for rules behind capture: how both services tell start intents from stop
 * intents, how the recording size follows the display and camcorder profile, how the overlay
 * formats elapsed time and which broadcasts ImageReceiver passes on. Each test needs only the
 * application holder to be set up.
 */
package ai.alredor.capture.sdk.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import app.support.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recording.RecordingSizeCalculator;
import recording.RecordingSizeCalculator.RecordingSize;

@RunWith(RobolectricTestRunner.class)
public class CaptureRulesTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ApplicationHolder.init(application);
    }

    @Test
    public void bothServicesTellStartFromStopIntents() {
        // -1 is the value of Activity.RESULT_OK.
        Intent shotStart = ScreenshotService.createStartIntent(application, -1, new Intent());
        Intent shotStop = ScreenshotService.createStopIntent(application);
        assertTrue(ScreenshotService.isStartIntent(shotStart));
        assertFalse(ScreenshotService.isStopIntent(shotStart));
        assertTrue(ScreenshotService.isStopIntent(shotStop));
        assertFalse(ScreenshotService.isStartIntent(shotStop));

        Intent recordStart = ScreenCaptureService.createStartIntent(-1, new Intent());
        Intent recordStop = ScreenCaptureService.createStopIntent();
        assertTrue(ScreenCaptureService.isStartIntent(recordStart));
        assertFalse(ScreenCaptureService.isStopIntent(recordStart));
        assertTrue(ScreenCaptureService.isStopIntent(recordStop));
        assertFalse(ScreenCaptureService.isStartIntent(recordStop));

        // This intent carries the START action and a result code but no consent data, and both
        // services reject it, so isStartIntent requires the data too.
        Intent withoutData = new Intent().putExtra("ACTION", "START").putExtra("RESULT_CODE", -1);
        assertFalse(ScreenshotService.isStartIntent(withoutData));
        assertFalse(ScreenCaptureService.isStartIntent(withoutData));
    }

    @Test
    public void theRecordingSizeKeepsTheDisplayOrScalesItIntoTheProfile() {
        // With -1 for the profile width and height, the 2400 by 1080 display size is kept.
        RecordingSize unlimited = RecordingSizeCalculator.computeRecordingSize(2400, 1080, 420, true, -1, -1, 30, 100);
        assertEquals(2400, unlimited.width);
        assertEquals(1080, unlimited.height);

        // 2400 by 1080 scaled to 1280 wide uses 1280 / 2400 ≈ 0.533, so the height becomes 1080 ×
        // 0.533 = 576 and the aspect ratio is kept.
        RecordingSize landscape = RecordingSizeCalculator.computeRecordingSize(2400, 1080, 420, true, 1280, 720, 30, 100);
        assertEquals(1280, landscape.width);
        assertEquals(576, landscape.height);

        // With false and a portrait display the sides swap: 576 wide by 1280 high.
        RecordingSize portrait = RecordingSizeCalculator.computeRecordingSize(1080, 2400, 420, false, 1280, 720, 30, 100);
        assertEquals(576, portrait.width);
        assertEquals(1280, portrait.height);

        // 640 by 480 already fits inside 1280 by 720, so it is kept and not scaled up.
        RecordingSize small = RecordingSizeCalculator.computeRecordingSize(640, 480, 160, true, 1280, 720, 30, 100);
        assertEquals(640, small.width);
        assertEquals(480, small.height);
    }

    @Test
    public void theOverlayShowsTheElapsedTimeAsMinutesAndSeconds() {
        // Built with no start intent, just so the overlay's binding can be read.
        RecordingIdentifierService overlay = Robolectric.buildService(RecordingIdentifierService.class).create().startCommand(0, 1).get();

        // Minutes and seconds are each padded to two digits: (2, 5) gives "02:05", while (12, 30)
        // needs no padding.
        overlay.updateElapsedText(2, 5);
        assertEquals("02:05", overlay.binding.textRecordingCount.getText().toString());
        overlay.updateElapsedText(12, 30);
        assertEquals("12:30", overlay.binding.textRecordingCount.getText().toString());
        // onDestroy is called directly because no service controller is kept.
        overlay.onDestroy();
    }

    @Test
    public void onlyTheFifthFrameReachesTheImageListener() {
        List<String> received = new ArrayList<>();
        ImageReceiver receiver = new ImageReceiver();
        receiver.listener = (bitmap, path) -> received.add(path);

        // Only the intent with shotImage and an imageCount of 5 reaches the listener; count 4 and
        // the shotVideo-only intent give nothing, so received holds just "five.png".
        receiver.onReceive(application, new Intent().putExtra("shotImage", "four.png").putExtra("imageCount", 4));
        receiver.onReceive(application, new Intent().putExtra("shotVideo", "clip.mp4"));
        receiver.onReceive(application, new Intent().putExtra("shotImage", "five.png").putExtra("imageCount", 5));

        assertEquals(List.of("five.png"), received);
    }
}
