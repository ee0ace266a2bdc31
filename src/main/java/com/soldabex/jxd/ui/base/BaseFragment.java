/*
 * Fragment helpers. View lookup goes through the fragment's own view, which must already exist;
 * the waiting overlay comes from the host activity, which must be a BaseActivity.
 */
package com.soldabex.jxd.ui.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.soldabex.jxd.ui.widget.WaitingView;

public class BaseFragment extends Fragment {

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public WaitingView getWaitingView() {
        return ((BaseActivity) getActivity()).getWaitingView();
    }
}
