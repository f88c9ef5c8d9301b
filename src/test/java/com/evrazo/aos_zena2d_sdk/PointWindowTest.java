/*
 * Runs the point window through one session. After init it opens PointWindow and waits for the 120
 * ETH balance. It checks that a withdrawal is refused with no address, then registers 0xabc
 * through the address form and dialog. Next it tries a series of withdrawals and closes the
 * window. click and withdraw idle the main looper after each action, and withdraw also polls until
 * the window's alert shows the expected message.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.evrazo.aos_zena2d_sdk.point.PointDialog;
import com.evrazo.aos_zena2d_sdk.point.PointWindow;

public class PointWindowTest extends SdkTest {
    /**
     * The test assigns this before calling click or withdraw, since both read it.
     */
    private PointWindow window;

    private void click(int id) {
        window.findViewById(id).performClick();
        idle();
    }

    /** Withdraws the amount and waits for the alert that answers it. */
    private void withdraw(String amount, int message) throws Exception {
        ((EditText) window.findViewById(ResourceIds.amountEdit)).setText(amount);
        click(ResourceIds.withdrawButton);
        // Read after the click, then polled until its message matches the expected string.
        AlertDialog alert = field(window, "alertDialog");
        waitFor(() -> window.getString(message).equals(shadowOf(alert).getMessage().toString()));
    }

    @Test
    public void pointWindowShowsTheAccountRegistersAnAddressAndWithdraws() throws Exception {
        init("MED-1");
        await("onInitResult true");
        AdManager.getInstance().openPointWindow();
        window = startNext(PointWindow.class);

        // The balance arrives asynchronously, so the text is polled.
        waitFor(() -> "120 ETH".equals(text(window, ResourceIds.coinText)));
        assertEquals("No address registered", text(window, ResourceIds.addressText));
        assertEquals("Withdrawable: 120 ETH", text(window, ResourceIds.withdrawableText));

        click(ResourceIds.withdrawButton);
        assertEquals(window.getString(StringIds.noAddress), ShadowToast.getTextOfLatestToast());

        click(ResourceIds.addressButton);
        click(ResourceIds.addConfirmButton);
        EditText addressEdit = window.findViewById(ResourceIds.addressEdit);
        assertEquals(window.getString(StringIds.emptyAddressError), addressEdit.getError().toString());
        addressEdit.setText("0xabc");
        click(ResourceIds.addConfirmButton);
        PointDialog dialog = field(window, "pointDialog");
        // The registration result appears in PointDialog, so the test waits until the dialog is
        // showing.
        waitFor(dialog::isShowing);
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceIds.completeLayout).getVisibility());
        dialog.findViewById(ResourceIds.activateButton).performClick();
        idle();
        assertEquals("0xabc", text(window, ResourceIds.addressText));

        withdraw("", StringIds.invalidAmount);
        // 150 exceeds the 120 balance and gives invalidAmount. 100 gives amountOverLimit. 97.5 is
        // accepted and leaves 120 − 97.5 = 22.5 ETH.
        withdraw("150", StringIds.invalidAmount);
        withdraw("100", StringIds.amountOverLimit);
        withdraw("97.5", StringIds.withdrawComplete);
        assertEquals("22.5 ETH", text(window, ResourceIds.coinText));
        // 50 against the remaining 22.5 gives errorInsufficientFunds.
        withdraw("50", StringIds.errorInsufficientFunds);

        // The window's own resume repeated its launch; on Android SINGLE_TOP hands that to the
        // window already on top, so only launches after the close count.
        shadowOf(host).clearNextStartedActivities();
        click(ResourceIds.closeButtonId);
        // Closing the window reports onError with type 3 and an empty media id.
        assertEquals("onError 3 ", last());
        assertTrue(window.isFinishing());
        resumeHost();
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
