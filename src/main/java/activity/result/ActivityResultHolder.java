/*
 * Pairs an activity's result code with its returned Intent, both readable directly as public
 * fields or through the getters.
 */
package activity.result;

import android.content.Intent;

public class ActivityResultHolder {

    public int resultCode;
    public Intent data;

    public ActivityResultHolder(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
