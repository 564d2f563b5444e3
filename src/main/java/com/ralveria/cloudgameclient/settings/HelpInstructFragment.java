/*
 * Shows six instruction buttons that each open GameInstructActivity. bindViews finds the buttons
 * and gives each a click listener that starts the activity with an int extra named flag, numbered
 * 0 to 5 in button order. onResume then sets key-focus targets so that left from any button, and
 * up from the first, lead out of the button list.
 */
package com.ralveria.cloudgameclient.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralveria.cloudgameclient.activity.GameInstructActivity;
import com.ralveria.cloudgameclientAs.R;

public class HelpInstructFragment extends Fragment {
    /**
     * Filled by bindViews from onCreateView; onResume dereferences all six, so it depends on
     * onCreateView having run first, as the fragment lifecycle ensures.
     */
    private Button instruct1Button;
    private Button instruct2Button;
    private Button instruct3Button;
    private Button instruct4Button;
    private Button instruct5Button;
    private Button instruct6Button;

    private void bindViews(View view) {
        instruct1Button = (Button) view.findViewById(R.id.instruct1);
        instruct2Button = (Button) view.findViewById(R.id.instruct2);
        instruct3Button = (Button) view.findViewById(R.id.instruct3);
        instruct4Button = (Button) view.findViewById(R.id.instruct4);
        instruct5Button = (Button) view.findViewById(R.id.instruct5);
        instruct6Button = (Button) view.findViewById(R.id.instruct6);

        // The extra is one less than the button number: instruct1 sends 0, instruct4 sends 3,
        // instruct6 sends 5. The key flag and these values are what GameInstructActivity receives,
        // so they must stay in step with that activity.
        instruct1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), GameInstructActivity.class);
                it.putExtra("flag", 0);
                startActivity(it);
            }
        });
        instruct2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), GameInstructActivity.class);
                it.putExtra("flag", 1);
                startActivity(it);
            }
        });
        instruct3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), GameInstructActivity.class);
                it.putExtra("flag", 2);
                startActivity(it);
            }
        });
        instruct4Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), GameInstructActivity.class);
                it.putExtra("flag", 3);
                startActivity(it);
            }
        });
        instruct5Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), GameInstructActivity.class);
                it.putExtra("flag", 4);
                startActivity(it);
            }
        });
        instruct6Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), GameInstructActivity.class);
                it.putExtra("flag", 5);
                startActivity(it);
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View ret = inflater.inflate(R.layout.help_instruction, container,
                false);
        bindViews(ret);
        return ret;
    }

    public void onResume() {
        super.onResume();
        // Left from every button goes to help_instruct; only the first button also gets an up
        // target, help_contact, while the others keep default up navigation.
        instruct1Button.setNextFocusLeftId(R.id.help_instruct);
        instruct1Button.setNextFocusUpId(R.id.help_contact);

        instruct2Button.setNextFocusLeftId(R.id.help_instruct);
        instruct3Button.setNextFocusLeftId(R.id.help_instruct);
        instruct4Button.setNextFocusLeftId(R.id.help_instruct);
        instruct5Button.setNextFocusLeftId(R.id.help_instruct);
        instruct6Button.setNextFocusLeftId(R.id.help_instruct);
    }

}
