/*
 * Robolectric tests that open each kind of DialogManager or PromDialog dialog, press keys on the
 * latest shown dialog, and check what it displays and which callbacks it fires. setUp points the
 * shared manager at a fresh activity and installs two listeners that append to one list. Each test
 * therefore ends by comparing the whole ordered list of callbacks its dialogs produced. Keys go
 * through press, which sends a down and an up and then runs the main looper; texts gathers the
 * visible strings of the dialog's view tree.
 */
package com.ralveria.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralveria.baseUi.AnimatedView;
import com.ralveria.baseUi.ScreenAdapter;
import com.ralveria.c.data.UpdateModels;
import com.ralveria.core.common.UiConstants.DialogType;
import com.ralveria.widget.GifImageView;
import com.ralveria.widget.dialog.listener.DialogListener;
import com.ralveria.widget.dialog.listener.ItemClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The qualifiers give a 960x540 dp landscape television screen at xhdpi, and native graphics mode
 * lets drawAfter render into a real Bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogManagerTest {
    private Activity activity;
    private DialogManager dm;
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test; both listeners write into it.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        ScreenAdapter.init(activity);
        // getInstance hands back a shared manager, so its context and both listeners are set again
        // here for each test's new activity.
        dm = DialogManager.getInstance();
        dm.setContext(activity);
        dm.setDialogCallBack(recorder);
        dm.setDialogListClick(itemRecorder);
    }

    /**
     * Each callback appends one word, so a test can check both which buttons fired and in what
     * order.
     */
    private final DialogListener recorder = new DialogListener() {
        public void onConfirm() { calls.add("confirm"); }
        public void onSecond() { calls.add("second"); }
        public void onCancel() { calls.add("cancel"); }
    };
    /**
     * Records the position and the row's updateNote, for example "item 1 华南二区". Null data gives
     * "item 0 null" through string concatenation, and data that is not an UpdateInfo would throw
     * ClassCastException.
     */
    private final ItemClickListener itemRecorder = (position, data) -> calls.add("item " + position + " "
            + (data == null ? null : ((UpdateModels.UpdateInfo) data).updateNote));

    /**
     * Uses the dialog shown last, so the helpers below act on whatever the most recent show call
     * opened.
     */
    private View decor() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void press(int keyCode) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Idling runs work the dialog posted to the main looper, such as dismissing or calling
        // back, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(String id) {
        // The id is looked up by resource name at run time, so tests name layout ids as strings
        // such as "view_dialog_two_button_confirm".
        return decor().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private boolean focused(String id) {
        // Reads AnimatedView's own focus flag rather than Android focus; the cast throws if the id
        // names another kind of view.
        return ((AnimatedView) view(id)).isMFocused();
    }

    private static List<String> texts(View v, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden labels
        // never count as shown.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private List<String> texts() {
        // Idles first so that text changes posted to the main looper show up in the result.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(decor(), new ArrayList<>());
    }

    // Draws the dialog once, which runs the view animations (focus frame, list, scroll bar)
    private void drawAfter(long ms) throws InterruptedException {
        // The sleep passes real time on the test thread, not the looper clock that idleFor moves.
        Thread.sleep(ms);
        View d = decor();
        // Needs a laid-out decor view, since Bitmap.createBitmap rejects a zero width or height.
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Fills an UpdateInfo as a server row: area goes in updateNote, ms in forceFlag, quality in
     * version and state in fileSize. The row shows ms with a unit, so 35 appears as "35ms".
     */
    private static UpdateModels.UpdateInfo server(String area, int ms, String quality, int state) {
        UpdateModels.UpdateInfo info = new UpdateModels.UpdateInfo();
        info.updateNote = area;
        info.forceFlag = ms;
        info.version = quality;
        info.fileSize = state;
        return info;
    }

    @Test
    public void twoButtonDialogMovesFocusAndReportsEachButton() {
        dm.showDialogTwoButton("标题", new ArrayList<>(Arrays.asList("第一行", "第二行")), "继续", "返回");
        assertTrue(texts().containsAll(Arrays.asList("标题", "第一行", "第二行", "继续", "返回")));
        assertTrue(focused("view_dialog_two_button_confirm"));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(focused("view_dialog_two_button_cancle"));
        assertFalse(focused("view_dialog_two_button_confirm"));
        // CENTER on the right-hand button reports onSecond, the first entry expected at the end;
        // onCancel comes only from BACK in the third dialog.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(dm.isShowing());

        // Null button texts fall back to 确定 and 取消.
        dm.showDialogTwoButtonContent("标题", "一句话", null, null);
        assertTrue(texts().containsAll(Arrays.asList("一句话", "确定", "取消")));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // RIGHT then LEFT returns focus to the left button, so CENTER reports onConfirm.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(dm.isShowing());

        dm.showDialogTwoButtonContent("标题", "一句话", null, null);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(dm.isShowing());
        assertEquals(Arrays.asList("second", "confirm", "cancel"), calls);
    }

    @Test
    public void miniAndMessageDialogs() {
        dm.showDialogTwoButtonMini("提示!", "未检测到手柄", "继续", "退出");
        assertTrue(texts().containsAll(Arrays.asList("提示!", "未检测到手柄", "继续", "退出")));
        // RIGHT then CENTER on the mini dialog reports onSecond, and CENTER on the message
        // dialog's default button reports onConfirm.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        dm.showDialogMsg("提示!", "确定要退出游戏吗?");
        assertTrue(texts().containsAll(Arrays.asList("确定要退出游戏吗?", "确定", "取消")));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(dm.isShowing());
        assertEquals(Arrays.asList("second", "confirm"), calls);
    }

    @Test
    public void oneButtonDialogWithChildView() {
        // Inside the dialog the child row gets focus first; DOWN moves the focus flag to the
        // button and UP moves it back.
        VersionListItemView child = new VersionListItemView(activity);
        child.setData(server("华东一区", 35, "超清", 1));
        dm.showDialogOneButton("上次选择的服务器", child, "更换服务器");
        assertTrue(texts().containsAll(Arrays.asList("上次选择的服务器", "华东一区", "35ms", "更换服务器")));
        assertTrue(child.isMFocused());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused("view_dialog_one_button_confirm"));
        assertFalse(child.isMFocused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(dm.isShowing());

        // A child without setData reports null data when chosen, which itemRecorder writes as
        // "item 0 null".
        child = new VersionListItemView(activity);
        dm.showDialogOneButton("上次选择的服务器", child, "更换服务器");
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(child.isMFocused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Choosing the child fires the item listener at position 0 and then onCancel, while
        // choosing the button fires only onConfirm.
        assertEquals(Arrays.asList("confirm", "item 0 null", "cancel"), calls);
    }

    @Test
    public void oneButtonDialogWithTextOnlyMovesToItsButton() {
        // Builds a PromDialog directly, without the manager, so it needs its own listener.
        PromDialog dialog = new PromDialog(activity, DialogType.TYPE_DIALOG_ONEBUTTON);
        dialog.setButtons("提示", new ArrayList<>(Arrays.asList("一句话")), "知道了", null);
        dialog.setListener(recorder);
        dialog.show();
        // After UP then DOWN the confirm button must hold the focus flag, whatever UP did first.
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused("view_dialog_one_button_confirm"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("confirm"), calls);
    }

    @Test
    public void secondVerticalListTypeTakesKeys() throws InterruptedException {
        PromDialog dialog = new PromDialog(activity, DialogType.TYPE_DIALOG_LIST2_VERTICAL);
        dialog.updateList("选择服务器", "", new ArrayList<>(Arrays.asList(
                server("华东一区", 35, "超清", 0), server("华南二区", 60, "高清", 1))));
        dialog.setListener(recorder);
        dialog.setItemClickListener(itemRecorder);
        dialog.show();
        // Advances the looper clock 50 ms after show, so work the list posted with a delay of up
        // to 50 ms runs before the first key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Real time, not the looper clock, separates the move from the press.
        Thread.sleep(150);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("item 1 华南二区", "cancel"), calls);
    }

    // A key reaches the list dialog's view as a down and an up
    @Test
    public void listDialogsCancelOnceForOneBackPress() {
        // Each type is shown without data, and one BACK down and up must yield exactly one
        // onCancel, so the two types give two entries.
        for (DialogType type : Arrays.asList(DialogType.TYPE_DIALOG_LIST_VERTICAL, DialogType.TYPE_DIALOG_LIST_HORIZONTAL)) {
            PromDialog dialog = new PromDialog(activity, type);
            dialog.setListener(recorder);
            dialog.show();
            // The first child of the content frame is the dialog's own view, so keys reach it
            // directly rather than through Dialog.dispatchKeyEvent.
            View list = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // No looper idle runs here, so both onCancel calls must happen during key dispatch itself.
        assertEquals(Arrays.asList("cancel", "cancel"), calls);
    }

    @Test
    public void verticalListOfServers() throws InterruptedException {
        dm.showDialogListVertical("选择服务器", "游戏：", new ArrayList<>(Arrays.asList(
                server("华东一区", 35, "超清", 0), server("华南二区", 60, "高清", 1), server("华北三区", 120, "标清", 2))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> t = texts();
        assertTrue(t.toString(), t.containsAll(Arrays.asList("选择服务器", "华东一区", "35ms", "超清", "爆满",
                "华南二区", "60ms", "流畅", "华北三区", "120ms", "标清", "正常")));
        // The list's first child holds the rows and its second is the focus frame; the scroll
        // bar's second child is its thumb.
        ViewGroup list = view("view_dialog_list_ver_list");
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        assertEquals(3, rows.getChildCount());
        View tag = view("item_dialog_list_ver_tag_recommond");  // the first row's tag
        assertTrue(tag.isShown());
        // view finds the first match, which is in row 0, so its id locates the same tag in row 1,
        // and that one must be GONE.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(tag.getId()).getVisibility());
        assertTrue(((AnimatedView) rows.getChildAt(0)).isMFocused());

        AnimatedView frame = (AnimatedView) list.getChildAt(1);
        AnimatedView thumb = (AnimatedView) ((ViewGroup) view("view_dialog_list_ver_bar")).getChildAt(1);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Waiting and then drawing runs the animated move, so the frame and thumb positions below
        // are read after it.
        drawAfter(300);
        assertTrue(((AnimatedView) rows.getChildAt(1)).isMFocused());
        assertEquals(113, ((AbsoluteLayout.LayoutParams) frame.getMLayoutParams()).y);
        // (549 - 190) / 2 is 179 in integer division.
        assertEquals((549 - 190) / 2, ((AbsoluteLayout.LayoutParams) thumb.getMLayoutParams()).y);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("item 1 华南二区", "cancel"), calls);
        assertFalse(dm.isShowing());
    }

    @Test
    public void gifDialogShowsAndBackCancels() {
        dm.showDialogGif(0);
        assertTrue(dm.isShowing());
        assertTrue(view("view_dialog_gif_gif") instanceof GifImageView);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(dm.isShowing());
        assertEquals(Arrays.asList("cancel"), calls);
    }

    @Test
    public void countdownDialogConfirmsAtZero() {
        // With 3, the text already reads 2 seconds at the first idle and 1 second after one more
        // second of looper time. After two further seconds the dialog has closed and onConfirm has
        // fired.
        dm.showDialogTimeOut("提示", "长时间未操作", 3);
        assertTrue(texts().containsAll(Arrays.asList("提示", "长时间未操作", "倒计时 2 秒")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts().contains("倒计时 1 秒"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dm.isShowing());

        // A 30-second countdown leaves time for BACK, which reports onCancel instead.
        dm.showDialogTimeOut("提示", "长时间未操作", 30);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(dm.isShowing());
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
    }

    @Test
    public void progressDialogShowsValueAndConfirmsAt100() {
        dm.showProgress("升级提示", "", 0);
        // 42 updates both the label, as "已下载 42%", and the ProgressBar value.
        dm.updateProgress(42);
        assertTrue(texts().containsAll(Arrays.asList("升级提示", "已下载 42%", "取消")));
        assertEquals(42, ((ProgressBar) view("view_dialog_progress_progress")).getProgress());
        // Reaching 100 closes the dialog and reports onConfirm, the first expected entry.
        dm.updateProgress(100);
        assertFalse(dm.isShowing());

        dm.showProgress("升级提示", "", 0);
        // CENTER on a fresh progress dialog reports onSecond, not onCancel.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("confirm", "second"), calls);
    }
}
