package com.belvezo.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments that build their own view; they set activity when they create it.
 */
public class OldBaseFragment extends Fragment {

    protected Activity activity;
}
