/*
 * Shows a keyword's in-app items in a two-column vertical grid, with the keyword as its title.
 * newInstance sets both fields and arguments. onCreateView restores them from the arguments when
 * the context field is empty, then hands the array and keyword to InAppMoreAdapter.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordevel.android.fiigame.v2.Adapter.InAppMoreAdapter;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.R;

public class InAppMoreFragment extends NordevelFragment {
    private Context context;
    private AppDetail[] inappDetails;
    private String keyword;
    private RecyclerView recyclerView;

    /**
     * The array and context are kept by reference, with no copy. The stored context, not
     * getContext(), feeds the layout manager and adapter. The array and keyword are kept in the
     * arguments too, so a fragment re-created by the system shows them again.
     */
    public static InAppMoreFragment newInstance(Context context,AppDetail[] inappDetails,String keyword) {
        InAppMoreFragment inAppMoreFragment= new InAppMoreFragment();
        inAppMoreFragment.inappDetails = inappDetails;
        inAppMoreFragment.context = context;
        inAppMoreFragment.keyword = keyword;
        Bundle arguments = new Bundle();
        arguments.putSerializable("inappDetails", inappDetails);
        arguments.putString("keyword", keyword);
        inAppMoreFragment.setArguments(arguments);
        return inAppMoreFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inapp_more_layout, container, false);
        // An empty context means the fields were never set through newInstance, as after a system
        // re-creation, so the activity and the saved arguments take their place.
        if (context == null) {
            context = getActivity();
            inappDetails = (AppDetail[]) getArguments().getSerializable("inappDetails");
            keyword = getArguments().getString("keyword");
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.inapp_more_recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(context,2,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the keyword as well as the items.
        recyclerView.setAdapter(new InAppMoreAdapter(context,inappDetails,keyword));

        return view;
    }

    @Override
    public String getTitle() {
        return keyword;
    }

}
