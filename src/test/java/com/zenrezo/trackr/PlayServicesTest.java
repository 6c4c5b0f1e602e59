/*
 * Checks the Play Services error dialog. With a non-zero status set through setStatusForTest,
 * launch shows a dialog, and a pause and resume while it is open does not show another. After it
 * is dismissed, the next resume shows it again. The finally block resets the status to 0 so that
 * later tests see available services.
 */
package com.zenrezo.trackr;

import android.app.Dialog;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlayServicesTest extends AppTestBase {

    @Test
    public void unavailableServicesShowTheErrorDialogOnceUntilItIsDismissed() {
        GooglePlayServicesUtil.setStatusForTest(2);
        try {
            launch(48.8566, 2.3522);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            controller.pause().resume();
            idle();
            // The count of shown dialogs stays at 1 across the resume while the first dialog is
            // still open.
            assertEquals(1, ShadowDialog.getShownDialogs().size());

            dialog.dismiss();
            idle();
            assertFalse(dialog.isShowing());
            assertTrue(activity.findViewById(R.id.viewpager).isShown());
            controller.pause().resume();
            idle();
            // After the dismissal, the resume shows the dialog again, bringing the count to 2.
            assertEquals(2, ShadowDialog.getShownDialogs().size());
        } finally {
            GooglePlayServicesUtil.setStatusForTest(0);
        }
    }

    @Test
    public void availableServicesShowNoDialog() {
        launch(48.8566, 2.3522);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
