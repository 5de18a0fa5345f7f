/*
 * Checks that the log-out dialog and the scene-naming edit dialog fit each button label on a
 * single line on a 360dp-wide hdpi screen. Native graphics mode makes text be measured as it would
 * be drawn. The helper shows a dialog, drains the main looper so layout runs, then looks up each
 * given button and asserts it has exactly one line.
 */
package com.fennenia.yoddle.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import com.fennenia.yoddle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The two-button dialogs on a 360dp-wide phone, text measured as drawn: each label on one line. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class DialogLabelsTest {

    private static void assertLabelsWhole(Dialog dialog, int... buttons) {
        dialog.show();
        // Draining the main looper lets the dialog's layout pass run, since getLineCount reports 0
        // while a TextView has no layout yet.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : buttons) {
            Button button = (Button) dialog.findViewById(id);
            // The label text is the assertion message, so a failure names the button whose text
            // wrapped.
            assertEquals(button.getText().toString(), 1, button.getLineCount());
        }
    }

    @Test
    public void theLogOutAndCreateSceneDialogsShowEachLabelWhole() {
        // A bare Activity is enough as the dialogs' context.
        Activity screen = Robolectric.setupActivity(Activity.class);
        assertLabelsWhole(new YoddleDialog(screen, "Log out of Yoddle?", "Cancel", "Log out", null),
                R.id.dialog_yoddle_negativeBtn, R.id.dialog_yoddle_positiveBtn);
        assertLabelsWhole(new YoddleEditDialog(screen, "Name your Scene", "menu_mia's scene!", "Cancel", "Create Scene", null),
                R.id.dialog_edit_yoddle_negativeBtn, R.id.dialog_edit_yoddle_positiveBtn);
    }
}
