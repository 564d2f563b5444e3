/*
 * Lets the user choose between two protocol modes, tcp and udp, stored through SettingBridge as 0
 * and 1. bindViews reads the stored mode, finds both radio buttons and their focus images,
 * attaches focus and checked listeners, and then checks the button for the stored mode. The
 * checked listeners keep the pair exclusive and save each new choice. onResume sets the tcp
 * button's left focus target and needs bindViews to have run.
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

public class ProtocolSettingFragment extends Fragment {
    private RadioButton tcpRadio;
    private RadioButton udpRadio;
    private ImageView tcpFocusView;
    private ImageView udpFocusView;
    private TextView titleLabel;
    private SettingBridge settingsStore;
    /**
     * The default 0 is overwritten in bindViews by the stored mode before it is read.
     */
    private int protocolType = 0;

    private void bindViews(View view) {
        settingsStore = new SettingBridge(getActivity());
        protocolType = settingsStore.getProtocolMode();
        tcpRadio = (RadioButton) view.findViewById(R.id.select_protocol_tcp);
        udpRadio = (RadioButton) view.findViewById(R.id.select_protocol_udp);
        tcpFocusView = (ImageView) view
                .findViewById(R.id.select_protocol_tcp_focus);
        udpFocusView = (ImageView) view
                .findViewById(R.id.select_protocol_udp_focus);
        titleLabel = (TextView) view.findViewById(R.id.setting_tcp_str);

        titleLabel.setText(TextUtil.toHalfWidth(getResources().getString(R.string.str_tcp_connect)));
        // Focus on either button shows its image and hides the other's; losing focus hides its
        // own.
        tcpRadio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    tcpFocusView.setVisibility(View.VISIBLE);
                    udpFocusView.setVisibility(View.INVISIBLE);
                } else {
                    tcpFocusView.setVisibility(View.INVISIBLE);
                }
            }
        });
        tcpRadio
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Checking tcp unchecks udp, whose listener then calls setChecked(false)
                        // on an already unchecked button. CompoundButton reports only real
                        // changes, so the calls end there, as does the repeated setChecked(true)
                        // here.
                        if (isChecked) {
                            tcpRadio.setChecked(true);
                            udpRadio.setChecked(false);
                            settingsStore.setProtocolMode(0);

                        } else {
                            tcpRadio.setChecked(false);
                        }
                    }
                });

        udpRadio
                .setOnFocusChangeListener(new RadioButton.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            udpFocusView.setVisibility(View.VISIBLE);
                            tcpFocusView.setVisibility(View.INVISIBLE);
                        } else {
                            udpFocusView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        udpRadio
                .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            udpRadio.setChecked(true);
                            tcpRadio.setChecked(false);
                            settingsStore.setProtocolMode(1);
                        } else {
                            udpRadio.setChecked(false);
                        }
                    }
                });
        // The listeners are attached first, so this restore also stores the code again: a stored 1
        // checks udp, unchecks tcp and calls setProtocolMode(1). Any value other than 0 or 1
        // leaves both unchecked and stores nothing.
        if (protocolType == 0) {
            tcpRadio.setChecked(true);
        } else if (protocolType == 1) {
            udpRadio.setChecked(true);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.setting_protocol, container,
                false);
        bindViews(ret);
        return ret;
    }

    public void onResume() {
        super.onResume();
        // Left from the tcp button moves focus to the view with id setting_protocol.
        tcpRadio.setNextFocusLeftId(R.id.setting_protocol);
    }
}
