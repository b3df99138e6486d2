/*
 * Shows the f_left layout and nothing else: onCreateView inflates it with no parent and returns
 * it, and the fragment keeps no state.
 */
package net.ixritec.crowdfunding.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.ixritec.crowdfunding.R;

public class LeftFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_left, null);
    }
}
