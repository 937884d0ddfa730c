/*
 * getInstance stores the drawable id in the fragment's arguments and onCreateView reads it back.
 * Arguments survive the system recreating the fragment with its no-argument constructor, which
 * constructor parameters would not.
 */
package com.valtalix.anyscrn.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valtalix.anyscrn.R;

/**
 * One help page: shows the drawable passed to getInstance.
 */
public class ImageFragment extends Fragment {
    /**
     * Key shared by the writer in getInstance and the reader in onCreateView.
     */
    private static final String DRAWABLE = "drawable";

    public static ImageFragment getInstance(int drawable) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt(DRAWABLE, drawable);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView image = view.findViewById(R.id.image);
        // requireArguments throws IllegalStateException when the fragment was created without
        // getInstance.
        image.setImageResource(requireArguments().getInt(DRAWABLE));
        return view;
    }
}
