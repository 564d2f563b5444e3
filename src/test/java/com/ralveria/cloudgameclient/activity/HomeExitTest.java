package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.ralveria.stub.TvRunner;

import java.security.Permission;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeExitTest {

	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	/**
	 * BACK on the home screen toasts; a second BACK within 2 s finishes it and calls System.exit(0), which is
	 * stopped here (a security manager turns it into an exception) so the test's JVM lives on.
	 */
	@Test
	public void secondBackWithinTwoSecondsExits() throws Exception {
		TvRunner tv = new TvRunner().launch(null);
		tv.play("wait 4", "wait 3", "back", "back"); // the update offer, then the popup banner
		// Earlier steps may have toasted, so only the change from this count is checked.
		int toasts = ShadowToast.shownToastCount();
		tv.play("back", "wait 2.5", "back"); // the second one comes too late: a toast again
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		Activity home = tv.activity();
		assertTrue(home instanceof MainActivity);
		// Every other permission check passes, so only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			// This BACK follows the toast just shown with no wait, so it falls within 2 s.
			tv.play("back");
			fail("no System.exit");
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		} finally {
			// Cleared in finally so later exits in this JVM are no longer blocked.
			System.setSecurityManager(null);
		}
		// The activity was finished before System.exit was called.
		assertTrue(home.isFinishing());
	}
}
