package com.belvezo.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the main screen's list fragments: onCreateView inflates the layout that getLayoutId
 * names into rootView, then runs initViews (look up and set up the views) and loadData (the first
 * requests).
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Activity activity;
    protected String title;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        loadData();
        return rootView;
    }
}
