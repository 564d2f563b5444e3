/*
 * Builds a settings pane whose one button wipes cached images and cache files. onCreateView
 * inflates the layout and hands it to bindViews, which finds the views, sets the label from a
 * string resource passed through TextUtil.toHalfWidth, and wires a focus listener and a click
 * listener to the button. onResume then points the button's left focus at the view with id
 * setting_clear, so it relies on bindViews having already filled clearButton.
 */
package com.ralveria.cloudgameclient.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralveria.cloudgameclient.util.TextUtil;
import com.ralveria.cloudgameclientAs.R;

import java.io.File;

/**
 * Settings pane with a single clear button, which clears the image loaders' caches and the app's
 * cache directory.
 */
public class ClearSettingFragment extends Fragment {
    /**
     * Set by bindViews; they stay null until onCreateView has run.
     */
    private Button clearButton;
    private ImageView clearFocusView;
    private TextView clearLabel;

    private void bindViews(View view) {
        clearButton = (Button) view.findViewById(R.id.select_clear_temp);
        clearFocusView = (ImageView) view.findViewById(R.id.select_clear_temp_focus);
        clearLabel = (TextView) view.findViewById(R.id.setting_clear_str);

        clearLabel.setText(TextUtil.toHalfWidth(getResources()
                .getString(R.string.str_clear)));
        clearButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // The focus image is shown only while the button holds focus, so it follows
                // keyboard focus as it moves.
                if (hasFocus) {
                    clearFocusView.setVisibility(View.VISIBLE);
                } else {
                    clearFocusView.setVisibility(View.INVISIBLE);
                }

            }

        });
        // Memory caches are cleared on the main thread, disk caches and files on a worker thread.
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The application context stays valid after the fragment leaves its activity, so
                // the worker thread can still use it once the fragment is gone.
                final Context context = getActivity().getApplicationContext();
                ImageLoader.getInstance().clearMemoryCache();
                Glide.get(context).clearMemory();
                new Thread(new Runnable() {
                    public void run() {
                        ImageLoader.getInstance().clearDiskCache();
                        Glide.get(context).clearDiskCache();
                        deleteContents(context.getCacheDir());
                    }
                }).start();
            }
        });
    }

    /**
     * Deletes everything below dir but not dir itself, depth first, so each directory is already
     * emptied when its own delete runs. listFiles returns null for plain files, which ends the
     * recursion. For cache/a/b.txt, b.txt goes first, then a, and cache stays. A failed delete
     * leaves that entry in place and the loop moves on.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View ret = inflater.inflate(R.layout.setting_clear, container, false);
        bindViews(ret);
        return ret;
    }

    public void onResume() {
        super.onResume();
        clearButton.setNextFocusLeftId(R.id.setting_clear);
    }
}
