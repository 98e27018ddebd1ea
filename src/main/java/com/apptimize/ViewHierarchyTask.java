/*
 * Builds a view-hierarchy JSON for a screenshot, sends it tagged with the next request id, and
 * retries later on a capture failure.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ViewHierarchyTask extends NamedRunnable {
    final Bitmap shotBitmap;

    final JSONArray viewHierarchy;

    final ScreenCapture owner;

    ViewHierarchyTask(ScreenCapture screenCapture, final Bitmap bitmap, final JSONArray hierarchyArray) {
        owner = screenCapture;
        shotBitmap = bitmap;
        viewHierarchy = hierarchyArray;
    }

    @Override
    public void run() {
        try {
            // The id advances only on success: with lastRequestId 4, the hierarchy is built as 5,
            // and lastRequestId becomes 5 only if building returns non-null and sending does not
            // throw; otherwise the next run uses 5 again.
            int requestId = owner.lastRequestId + 1;
            JSONObject hierarchy = ScreenCapture.buildViewHierarchy(owner, shotBitmap, owner.captureSettings, requestId, viewHierarchy);
            if (hierarchy != null) {
                ScreenCapture.sendHierarchy(owner, hierarchy);
                owner.lastRequestId = requestId;
            }
        } catch (CaptureException ex) {
            // A CaptureException from building or sending leaves the id unchanged and reschedules
            // the retry timer after RETRY_DELAY.
            owner.retryTimer.reschedule(ScreenCapture.RETRY_DELAY);
        }
    }
}
