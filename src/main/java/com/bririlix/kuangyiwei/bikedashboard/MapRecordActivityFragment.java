/*
 * Fragment that only inflates the fragment_map_record layout and adds no behavior of its own.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapRecordActivityFragment extends Fragment {

    public MapRecordActivityFragment() {
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map_record, container, false);
    }
}
