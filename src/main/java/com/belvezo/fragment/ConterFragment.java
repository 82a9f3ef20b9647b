/*
 * Plain fragment that records the host activity in the inherited activity field, then inflates
 * fragment_love_layout and keeps it in rootView.
 */
package com.belvezo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvezo.R;
import com.belvezo.base.OldBaseFragment;

public class ConterFragment extends OldBaseFragment {
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Passing false leaves attaching the view to the fragment system.
        rootView = inflater.inflate(R.layout.fragment_love_layout, container, false);
        return rootView;
    }

}
