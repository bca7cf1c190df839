package screen;

import app.util.DeviceInformation;

/**
 * Implemented by the issue screen, which keeps the device information for the upload.
 */
public interface DeviceInfoEvent {
    /**
     * IssueActivity returns the object it creates in onCreate.
     */
    DeviceInformation getDeviceInformation();
}
