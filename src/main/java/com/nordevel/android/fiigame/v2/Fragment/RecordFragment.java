/*
 * Lists the user's problem reports from the static API.problemRecords array. onCreateView starts
 * the fetch, and the callback turns each record into one text row. A tap uses the row position as
 * an index into the same array, then swaps the detail fragment into the main layout with fades and
 * a back-stack entry, so Back returns to this list.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordevel.android.fiigame.v2.DataStructure.ProblemRecord;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.APIHandler;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The user's problem reports, newest first; a tap opens the report's thread. */
public class RecordFragment extends Fragment {
    /**
     * Set in onCreateView; it gets an adapter only when the fetch succeeds.
     */
    private ListView listView;

    public static RecordFragment getInstance() {
        return new RecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        listView = (ListView) view.findViewById(R.id.record_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position matches an index of API.problemRecords because the rows were built
                // from that array in order.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                                android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.main_layout, RecordDetailFragment.newInstance(API.problemRecords[position]))
                        .addToBackStack(null).commit();
            }
        });
        API.getProblemRecords(getContext(), new APIHandler() {
            @Override
            public void callback() {
                // The reply may arrive after the fragment has left its activity; it returns here,
                // before getContext is used for the adapter.
                if (getActivity() == null) return;
                // Dates use the device locale's digits but a fixed year-month-day pattern.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String[] rows = new String[API.problemRecords.length];
                for (int i = 0; i < rows.length; i++) {
                    ProblemRecord record = API.problemRecords[i];
                    // A record titled "Crash" with status "open" and no create time gives "Crash
                    // (open)"; with a create time, two spaces and its yyyy-MM-dd date are added.
                    rows[i] = record.title + " (" + record.status + ")"
                            + (record.createTime != null ? "  " + format.format(record.createTime) : "");
                }
                listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onFailed() {
                // The same detachment guard, so the network message is shown only while there is
                // an activity.
                if (getActivity() != null) Utility.showNetworkProblem(getActivity());
            }
        });
        return view;
    }
}
