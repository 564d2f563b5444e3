/*
 * Lets the user pick one of three size options, shown by the buttons size720Radio, size576Radio
 * and size480Radio, and stores the choice through SettingBridge as 0, 1 or 2. bindViews reads the
 * stored value, finds the buttons with their focus images, attaches focus and checked listeners,
 * and last checks the button matching the stored value. The checked listeners keep no more than
 * one of the three checked and save the code of the checked one. onResume sets the left focus
 * target of size720Radio and needs bindViews to have run.
 */
package com.ralveria.cloudgameclient.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralveria.cloudgameclient.activity.SettingBridge;
import com.ralveria.cloudgameclient.util.TextUtil;
import com.ralveria.cloudgameclientAs.R;

public class SizeSettingFragment extends Fragment {
    private RadioButton size720Radio;
    private RadioButton size576Radio;
    private RadioButton size480Radio;
    private ImageView size720FocusView;
    private ImageView size576FocusView;
    private ImageView size480FocusView;
    private TextView titleLabel;
    private SettingBridge settingsStore;
    /**
     * The default 0, the size720Radio code, is replaced by the stored value in bindViews before it
     * is used.
     */
    private int sizeType = 0;

    private void bindViews(View view) {
        settingsStore = new SettingBridge(getActivity());
        sizeType = settingsStore.getImageSize();
        size720Radio = (RadioButton) view.findViewById(R.id.select_size_720);
        size576Radio = (RadioButton) view.findViewById(R.id.select_size_576);
        size480Radio = (RadioButton) view.findViewById(R.id.select_size_480);
        size720FocusView = (ImageView) view
                .findViewById(R.id.select_size_720_focus);
        size576FocusView = (ImageView) view
                .findViewById(R.id.select_size_576_focus);
        size480FocusView = (ImageView) view
                .findViewById(R.id.select_size_480_focus);
        titleLabel = (TextView) view.findViewById(R.id.setting_size_str);

        titleLabel
                .setText(TextUtil.toHalfWidth(getResources().getString(R.string.str_size)));
        // On focus a button shows its own image and hides the other two; on loss it hides its own,
        // so no more than one focus image is visible.
        size720Radio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    size720FocusView.setVisibility(View.VISIBLE);
                    size576FocusView.setVisibility(View.INVISIBLE);
                    size480FocusView.setVisibility(View.INVISIBLE);
                } else {
                    size720FocusView.setVisibility(View.INVISIBLE);
                }
            }
        });

        size720Radio
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Checking size720Radio unchecks the other two; their listeners see
                        // isChecked false and call setChecked(false) on themselves, which changes
                        // nothing and so fires no further callbacks. The setChecked(true) on the
                        // already checked button is a no-op for the same reason.
                        if (isChecked) {
                            size720Radio.setChecked(true);
                            size576Radio.setChecked(false);
                            size480Radio.setChecked(false);
                            settingsStore.setImageSize(0);

                        } else {
                            // Reached only when another listener unchecks this button; that
                            // listener writes the new code.
                            size720Radio.setChecked(false);
                        }
                    }
                });

        size576Radio
                .setOnFocusChangeListener(new RadioButton.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            size576FocusView.setVisibility(View.VISIBLE);
                            size720FocusView.setVisibility(View.INVISIBLE);
                            size480FocusView.setVisibility(View.INVISIBLE);
                        } else {
                            size576FocusView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        size576Radio
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            size576Radio.setChecked(true);
                            size720Radio.setChecked(false);
                            size480Radio.setChecked(false);
                            // Code 1 matches the size576Radio branch of the restore block below;
                            // the codes written here and the ones tested there must agree.
                            settingsStore.setImageSize(1);
                        } else {
                            size576Radio.setChecked(false);
                        }
                    }
                });

        size480Radio
                .setOnFocusChangeListener(new RadioButton.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            size480FocusView.setVisibility(View.VISIBLE);
                            size720FocusView.setVisibility(View.INVISIBLE);
                            size576FocusView.setVisibility(View.INVISIBLE);
                        } else {
                            size480FocusView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        size480Radio
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            size480Radio.setChecked(true);
                            size720Radio.setChecked(false);
                            size576Radio.setChecked(false);
                            settingsStore.setImageSize(2);
                        } else {
                            size480Radio.setChecked(false);
                        }
                    }
                });
        // The listeners are already attached, so the restore writes back what it read. For a
        // stored 2, size480Radio is checked, its listener clears size720Radio and size576Radio and
        // calls setImageSize(2). A value outside 0 to 2 leaves all three unchecked and stores
        // nothing.
        if (sizeType == 0) {
            size720Radio.setChecked(true);
        } else if (sizeType == 1) {
            size576Radio.setChecked(true);
        } else if (sizeType == 2) {
            size480Radio.setChecked(true);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.setting_size, container, false);
        bindViews(ret);
        return ret;
    }

    public void onResume() {
        super.onResume();
        // Left from size720Radio moves focus to the view with id setting_size.
        size720Radio.setNextFocusLeftId(R.id.setting_size);
    }
}
