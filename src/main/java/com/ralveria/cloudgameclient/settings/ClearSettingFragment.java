package com.ralveria.cloudgameclient.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveria.cloudgameclient.util.TextUtil;
import com.ralveria.cloudgameclientAs.R;

/**
 * Settings pane with a single clear button; the only behaviour shown is the focus highlight and
 * the left-focus link.
 */
public class ClearSettingFragment extends Fragment {
    private Button clearButton;
    private ImageView clearFocusView;
    private TextView clearLabel;

    private void bindViews(View view) {
        clearButton = (Button) view.findViewById(R.id.select_clear_temp);
        clearFocusView = (ImageView) view.findViewById(R.id.select_clear_temp_focus);
        clearLabel = (TextView) view.findViewById(R.id.setting_clear_str);

        clearLabel.setText(TextUtil.toHalfWidth(getResources()
                .getString(R.string.str_clear)));
        // The focus image tracks the button's focus, so the highlight is visible only while the
        // button holds focus.
        clearButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    clearFocusView.setVisibility(View.VISIBLE);
                } else {
                    clearFocusView.setVisibility(View.INVISIBLE);
                }

            }

        });
        // The listener is attached but the click performs no action.
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicking does nothing.
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.setting_clear, container, false);
        bindViews(ret);
        return ret;
    }

    /**
     * Runs on every resume, so the left-focus target is set again each time the pane returns;
     * pressing left from the button moves to the view with id setting_clear.
     */
    public void onResume() {
        super.onResume();
        clearButton.setNextFocusLeftId(R.id.setting_clear);
    }
}
