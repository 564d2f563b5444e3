/*
 * A scene2d group that holds a main list and a pop-out sub list and is driven by key codes.
 * onKeyEvent maps keys to open, close, moveSelection and confirm. open and close slide the group
 * in from the left and back out over one second, moving it by the main list's width. Confirm
 * reports the main index and the sub index, or -1, to the listener, then shows the sub list for
 * the selected main item when that item has entries. subItems is indexed by the main list's
 * selected index, so it needs one entry per main item.
 */
package com.ralveria.cloudgameclient.player.scene;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.List;

public class ListMenuGroup extends Group {
    public interface SelectListener {
        public void onItemSelected(int mainIndex, int subIndex);
    };

    private SelectListener listener;

    private String[] items;
    private String[][] subItems;
    private List<String> mainList;
    private List<String> subList;

    private float originX, originY;
    private int subWidth, subHeight;

    public void close() {
        if (isVisible()) {
            // Back works in two steps: the first press hides an open sub list, and the next one
            // slides the whole menu away.
            if (subList.isVisible()) {
                subList.setVisible(false);
            } else {
                clearActions();
                // Resets to the resting x first, so the slide always ends one list width to the
                // left even if an open animation was cut off.
                setX(0);
                addAction(
                    Actions.sequence(
                        Actions.moveBy(-mainList.getWidth(), 0, 1),
                        new Action(){
                            // Hides the group only after the slide finishes, so it stays drawn
                            // while moving out.
                            @Override
                            public boolean act(float delta){
                                ListMenuGroup.this.setVisible(false);
                                return true;
                            }
                        }
                    )
                );
            }
        }
    }

    public void moveSelection(boolean isDown) {
        if (isVisible()) {
            if (isDown) {
                if (subList.isVisible()) {
                    // Clamps to the last sub item, so with 3 entries the index stops at 2.
                    int itemCount = subItems[mainList.getSelectedIndex()].length;
                    if (subList.getSelectedIndex() + 1 < itemCount) {
                        subList.setSelectedIndex(subList.getSelectedIndex() + 1);
                    }
                } else {
                    int itemCount = items.length;
                    if (mainList.getSelectedIndex() + 1 < itemCount) {
                        mainList.setSelectedIndex(mainList.getSelectedIndex() + 1);
                    }
                }
            } else {
                if (subList.isVisible()) {
                    if (subList.getSelectedIndex() - 1 >= 0) {
                        subList.setSelectedIndex(subList.getSelectedIndex() - 1);
                    }
                } else {
                    if (mainList.getSelectedIndex() - 1 >= 0) {
                        mainList.setSelectedIndex(mainList.getSelectedIndex() - 1);
                    }
                }
            }
        }
    }

    public boolean onKeyEvent(int keyCode, boolean isDown){
        if (isDown) {
            // Android KeyEvent codes and libGDX Input.Keys codes share one switch, so a code from
            // either table triggers its action.
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case Input.Keys.BUTTON_START:
                    open();
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case Input.Keys.BUTTON_B:
                    close();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_PAGE_UP:
                    moveSelection(false);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    moveSelection(true);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case Input.Keys.BUTTON_A:
                    if(listener != null  && isVisible()){
                        // The listener runs before the sub list is shown, so the first confirm on
                        // an item with sub entries reports -1 as the sub index.
                        listener.onItemSelected(mainList.getSelectedIndex(), subList.isVisible() ? subList.getSelectedIndex() : -1);
                    }
                    toggleSubList(true);
                    break;
            }

            // The key counts as handled only while the menu is visible, which includes right after
            // open has made it so.
            return isVisible();
        }

        return false;
    }

    public boolean toggleSubList(Boolean visible) {
        if (isVisible()) {
            // Items with null or empty sub arrays never show a sub list, but the method still
            // returns true.
            if (subItems[mainList.getSelectedIndex()] != null 
                    && subItems[mainList.getSelectedIndex()].length > 0) {
                if (visible) {
                    subList.setItems(subItems[mainList.getSelectedIndex()]);
                    subList.setSize(subWidth, subHeight);
                    // Converts a top-down offset into libGDX's bottom-up y so the sub list lines
                    // up with the selected row: screen height 720, subHeight 200, originY 50 and
                    // index 2 with 40-pixel rows give 720 - 200 - 50 - 80 = 390.
                    subList.setPosition(originX + subWidth, Gdx.graphics.getHeight() - subHeight - originY 
                        - (mainList.getSelectedIndex() * mainList.getItemHeight()));
                    subList.setVisible(true);
                } else {
                    subList.setVisible(false);
                }
            }

            return true;
        }

        return false;
    }

    public void open() {
        if (!isVisible()) {
            // Made visible before moving so the group is drawn while it slides from x = -width to
            // 0.
            setVisible(true);
            setX(-mainList.getWidth());
            addAction(
                Actions.sequence(
                    Actions.moveBy(mainList.getWidth(), 0, 1),
                    new Action(){
                        @Override
                        public boolean act(float delta){
                            ListMenuGroup.this.setVisible(true);
                            return true;
                        }
                    }
                )
            );
        }
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    protected void drawChildren (Batch batch, float parentAlpha) {
        super.drawChildren(batch, parentAlpha);
    }
    
}
