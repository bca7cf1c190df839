// Stand-in for the device: the media recorder's encoder. Robolectric's MediaRecorder writes
// nothing, so this shadow leaves the (empty) recording file at the output path it was given.
package device;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class ShadowFileMediaRecorder extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void prepare() {
        super.prepare();
        if (getOutputPath() == null) {
            return;
        }
        File output = new File(getOutputPath());
        output.getParentFile().mkdirs();
        try {
            output.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("cannot create " + output, e);
        }
    }
}
