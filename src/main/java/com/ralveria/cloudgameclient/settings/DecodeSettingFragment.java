/*
 * Lets the user pick one of three decode modes, auto, hard or soft, and stores the choice through
 * SettingBridge as 2, 1 or 0. bindViews reads the stored mode, finds the three radio buttons with
 * their focus images, and gives each button a focus listener and a checked listener. The checked
 * listeners keep no more than one button checked and write the checked button's code. The final
 * block then checks the button matching the stored mode. onResume sets the auto button's left
 * focus target and needs bindViews to have run.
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

public class DecodeSettingFragment extends Fragment {
    private RadioButton autoRadio;
    private RadioButton hardRadio;
    private RadioButton softRadio;
    private ImageView autoFocusView;
    private ImageView hardFocusView;
    private ImageView softFocusView;
    private TextView titleLabel;
    private SettingBridge settingsStore;
    /**
     * Starts at 2, the auto code, but bindViews replaces it with the stored value before it is
     * read.
     */
    private int decodeType = 2;

    private void bindViews(View view) {
        settingsStore = new SettingBridge(getActivity());
        decodeType = settingsStore.getDecodeMode();
        autoRadio = (RadioButton) view.findViewById(R.id.select_decode_auto);
        hardRadio = (RadioButton) view.findViewById(R.id.select_decode_hard);
        softRadio = (RadioButton) view.findViewById(R.id.select_decode_soft);
        autoFocusView = (ImageView) view
                .findViewById(R.id.select_decode_auto_focus);
        hardFocusView = (ImageView) view
                .findViewById(R.id.select_decode_hard_focus);
        softFocusView = (ImageView) view
                .findViewById(R.id.select_decode_soft_focus);
        titleLabel = (TextView) view.findViewById(R.id.setting_decode_str);
        titleLabel
                .setText(TextUtil.toHalfWidth(getResources().getString(R.string.decode_str)));
        // Each focus listener shows its own focus image and hides the other two on gain, and hides
        // its own on loss, so at most one image is visible.
        autoRadio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    autoFocusView.setVisibility(View.VISIBLE);
                    hardFocusView.setVisibility(View.INVISIBLE);
                    softFocusView.setVisibility(View.INVISIBLE);
                } else {
                    autoFocusView.setVisibility(View.INVISIBLE);
                }
            }
        });
        autoRadio
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Checking one button unchecks the other two, which fires their listeners
                        // with isChecked false; their setChecked(false) then changes nothing, so
                        // the chain stops. The setChecked(true) on this button is likewise a
                        // no-op, because CompoundButton only notifies on a real change.
                        if (isChecked) {
                            autoRadio.setChecked(true);
                            hardRadio.setChecked(false);
                            softRadio.setChecked(false);
                            settingsStore.setDecodeMode(2);

                        }
                        else {
                            // Reached when another button's listener unchecks this one; the stored
                            // mode is left to that other listener.
                            autoRadio.setChecked(false);
                        }
                    }
                });

        hardRadio
                .setOnFocusChangeListener(new RadioButton.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            hardFocusView.setVisibility(View.VISIBLE);
                            autoFocusView.setVisibility(View.INVISIBLE);
                            softFocusView.setVisibility(View.INVISIBLE);
                        } else {
                            hardFocusView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        hardRadio
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            hardRadio.setChecked(true);
                            autoRadio.setChecked(false);
                            softRadio.setChecked(false);
                            settingsStore.setDecodeMode(1);
                        } else {
                            hardRadio.setChecked(false);
                        }
                    }
                });

        softRadio
                .setOnFocusChangeListener(new RadioButton.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            softFocusView.setVisibility(View.VISIBLE);
                            hardFocusView.setVisibility(View.INVISIBLE);
                            autoFocusView.setVisibility(View.INVISIBLE);
                        } else {
                            softFocusView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        softRadio
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            softRadio.setChecked(true);
                            hardRadio.setChecked(false);
                            autoRadio.setChecked(false);
                            settingsStore.setDecodeMode(0);
                        } else {
                            softRadio.setChecked(false);
                        }
                    }
                });
        // The listeners are already attached, so restoring the choice also writes the same code
        // back. For a stored 1, hardRadio is checked, its listener clears the other two and calls
        // setDecodeMode(1). A value outside 0 to 2 leaves every button unchecked and stores
        // nothing.
        if (decodeType == 0) {
            softRadio.setChecked(true);
        } else if (decodeType == 1) {
            hardRadio.setChecked(true);
        } else if (decodeType == 2) {
            autoRadio.setChecked(true);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.setting_decode, container, false);
        bindViews(ret);
        return ret;
    }

    public void onResume() {
        super.onResume();
        // Pressing left from the auto button moves focus to the view with id setting_decord.
        autoRadio.setNextFocusLeftId(R.id.setting_decord);
    }
}
