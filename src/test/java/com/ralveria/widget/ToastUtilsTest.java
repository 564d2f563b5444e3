/*
 * Checks ToastUtils' toasts as windows added through the window manager: their text, the gravity
 * each show method uses, and hiding once the duration passes or an app STOP message is posted. It
 * also checks that hidden toasts unregister their app-state listener. Each test sets up screen
 * scaling and a new EventBus. shown idles the main looper first, so posted adds and removals have
 * run before the window list is read.
 */
package com.ralveria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralveria.baseUi.ScreenAdapter;
import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.UiConstants;
import com.ralveria.core.msg.EventBus;
import com.ralveria.core.msg.MessageListener;
import com.ralveria.core.msg.MessageCenter;
import com.ralveria.core.msg.MessageType;
import com.ralveria.core.msg.event.AppStateMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToastUtilsTest {
    private Context context;
    /**
     * The shadow of the app's window manager, which keeps the list of views currently added.
     */
    private ShadowWindowManagerImpl windows;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ScreenAdapter.init(context);
        AppRegistry.init();
        AppRegistry.setMessageManager(new EventBus());
        windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
    }

    private List<View> shown() {
        // Pending main-thread work runs first, so a toast added or removed by a posted task is
        // reflected.
        shadowOf(Looper.getMainLooper()).idle();
        return windows.getViews();
    }

    @Test
    public void toastShowsTextAndHidesAfterItsTimeOrOnAppStop() {
        ToastUtils.show(context, "网络不佳", 2000);
        assertEquals(1, shown().size());
        View toast = shown().get(0);
        assertEquals("网络不佳", ((TextView) ((ViewGroup) toast).getChildAt(0)).getText().toString());
        // show places the toast at the top right.
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) toast.getLayoutParams()).gravity);
        // 2100 ms passes the 2000 ms duration, after which the toast's window is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(shown().isEmpty());

        // A 60 s duration keeps this toast up, so only the STOP message can remove it before the
        // next check.
        ToastUtils.showAt(context, "已连接", 60000, UiConstants.ToastPosition.TYPE_TOAST_LEFT_BOTTOM);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((WindowManager.LayoutParams) shown().get(0).getLayoutParams()).gravity);
        MessageCenter.post(new AppStateMessage(MessageType.APP_STATE, null, AppStateMessage.AppState.STOP));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void bottomToastSitsAtTheBottomCentre() {
        ToastUtils.showAtBottom(context, "已连接", 2000);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((WindowManager.LayoutParams) shown().get(0).getLayoutParams()).gravity);
    }

    @Test
    public void hiddenToastStopsListeningForAppState() {
        List<Object> listening = new ArrayList<>();
        // register adds each listener to the list and unregister removes it, so the list holds
        // those still registered.
        AppRegistry.setMessageManager(new EventBus() {
            public void register(Object owner, MessageListener listener) {
                listening.add(listener);
                super.register(owner, listener);
            }

            public void unregister(Object owner, Object listener) {
                listening.remove(listener);
                super.unregister(owner, listener);
            }
        });
        ToastUtils.show(context, "网络不佳", 2000);
        ToastUtils.show(context, "已连接", 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(shown().isEmpty());
        // Both toasts registered a listener; an empty list after both time out shows each hide
        // unregistered its own.
        assertEquals(0, listening.size());
    }
}
