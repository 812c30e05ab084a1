package com.renvatro.android.smartpanicsNG.features.btbutton;

import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

/**
 * V.ALRT button screen. ButtonHomeActivity logs with its date.
 */
public class ValrtScanActivity extends MyBaseActivity {

    /**
     * Computed once when the class loads, like ConfigurationActivity's: "yyyyMMddHHmmss".
     */
    static String date = ToolBox.getLogDateString();
}
