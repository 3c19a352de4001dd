/*
 * Shows one of three static help layouts. A HelpType goes into the arguments as an int, and
 * onCreateView turns it back into a HelpType through a lookup table built when the enum loads,
 * then inflates the matching layout.
 */
package com.evvodor.chess.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvodor.chess.R;

public class HelpFragment extends Fragment {


    HelpType helpType;

    public static HelpFragment newInstance(HelpType helpType) {
        Bundle args = new Bundle();
        HelpFragment fragment = new HelpFragment();
        args.putInt("type", helpType.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A missing "type" key falls back to 1, which is Help1.
        helpType = HelpType.from(getArguments().getInt("type", 1));

        View view = null;
        // Every HelpType has a layout here; an int with no matching constant makes from return
        // null, and the view then stays null.
        if (helpType == HelpType.Help1)
            view = inflater.inflate(R.layout.fragment_help, container, false);
        else if (helpType == HelpType.Help2)
            view = inflater.inflate(R.layout.fragment_help2, container, false);
        else if (helpType == HelpType.Help3)
            view = inflater.inflate(R.layout.fragment_help3, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public HelpType getHelpType() {
        return helpType;
    }

    /**
     * onCreateView reads the type from the arguments again and replaces any value set here.
     */
    public void setHelpType(HelpType helpType) {
        this.helpType = helpType;
    }

    /**
     * helpType
     */
    public enum HelpType {
        Help1(1),
        Help2(2),
        Help3(3);

        /**
         * Maps each int value to its constant so from can look it up without scanning values().
         */
        private static final SparseArray<HelpType> map = new SparseArray<>();

        static {
            // Static initializers of an enum run after all its constants exist, so values() is
            // complete here.
            for (HelpType type : HelpType.values()) map.put(type.value, type);
        }

        private int value;

        HelpType(int argValue) {
            value = argValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * SparseArray.get returns null for a key it does not hold, such as 0 or 4.
         */
        public static HelpType from(int type) {
            return map.get(type);
        }
    }
}
