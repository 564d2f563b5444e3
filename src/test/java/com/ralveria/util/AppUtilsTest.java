/*
 * Checks that getMetaDataString reads the manifest's channel value and returns an empty string
 * once the app has no meta-data bundle.
 */
package com.ralveria.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void metaDataOfAnAppWithoutAnyIsEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("dangbei", AppUtils.getMetaDataString(app, "channel"));
        // Clearing metaData on the package info Robolectric keeps makes later lookups see no
        // bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", AppUtils.getMetaDataString(app, "channel"));
    }
}
