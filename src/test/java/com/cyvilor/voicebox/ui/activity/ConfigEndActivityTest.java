/*
 * Checks that the restart button opens SetWifiInfoActivity and closes the setup-finished screen.
 */
package com.cyvilor.voicebox.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyvilor.voicebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigEndActivityTest {

    @Test
    public void restartsTheConfiguration() {
        ConfigEndActivity activity = Robolectric.setupActivity(ConfigEndActivity.class);
        // performClick runs the listener that initListener registered in onCreate.
        activity.findViewById(R.id.btn_restart_config).performClick();
        assertEquals(SetWifiInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // isFinishing is true once finish() has been called, even before the activity is
        // destroyed.
        assertTrue(activity.isFinishing());
    }
}
