/*
 * Lists the apps in the shared API.myAppDetails array and lets the user remove each from their
 * favorites. AppsAdapter keeps no data of its own: its item count and each bound row are read
 * straight from that static array. Each holder remembers the AppDetail and position of its last
 * bind. Tapping a row's remove icon shows a confirmation alert; confirming calls API.postFavorite
 * with false, and on success the row removal is animated and ManageFragment.updateMyAppDetails is
 * raised.
 */
package com.nordevel.fiihome.Fragment.Setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.R;
import com.nordevel.fiihome.Tools.API;
import com.nordevel.fiihome.Tools.Utility;
import com.squareup.picasso.Picasso;

public class AppsFragment extends SettingFragment {

    private RecyclerView recyclerView;

    public static AppsFragment newInstance() {
        AppsFragment fragment = new AppsFragment();
        fragment.titleResource = R.string.manage_apps;

        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_apps, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads API.myAppDetails on every count and bind, so it shows whatever that
        // array holds at the time.
        AppsAdapter adapter = new AppsAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppsViewHolder> {

        @Override public AppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.apps_item_layout, parent, false);

            // Final so the nested listeners can reach the holder; they read its appDetail and
            // position at click time, which are the values from the most recent bind, not from
            // creation.
            final AppsViewHolder appsViewHolder = new AppsViewHolder(view);

            appsViewHolder.removeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list only changes inside onSuccess, so nothing is removed on
                            // screen until the request reports success.
                            API.postFavorite(getContext(), appsViewHolder.appDetail, false, new API.CallbackListener() {
                                @Override
                                public void onSuccess() {
                                    // Uses the position stored by the last updateView call on this
                                    // holder.
                                    AppsAdapter.this.notifyItemRemoved(appsViewHolder.position);
                                    ManageFragment.updateMyAppDetails = true;
                                }
                            });
                        }
                    };

                    // remove_confirm is a format string; the app's title is substituted into it.
                    String message = String.format(getContext().getResources().getString(R.string.remove_confirm), appsViewHolder.appDetail.title);

                    // The network call is deferred to the alert's button listener built above.
                    Utility.showAlert(getContext(), message, listener);
                }
            });


            return appsViewHolder;
        }

        @Override public void onBindViewHolder(AppsViewHolder holder, int position) {
            holder.updateView(position);
        }

        @Override public int getItemCount() {
            // The length is read afresh on every call.
            return API.myAppDetails.length;
        }

        class AppsViewHolder extends RecyclerView.ViewHolder {

            public AppDetail appDetail;
            public int position;

            private ImageView iconImageView;
            private ImageView removeImageView;
            private TextView titleTextView;
            private TextView sizeTextView;

            public AppsViewHolder(View itemView) {
                super(itemView);
                iconImageView = (ImageView) itemView.findViewById(R.id.apps_icon);
                removeImageView = (ImageView) itemView.findViewById(R.id.apps_remove);
                titleTextView = (TextView) itemView.findViewById(R.id.apps_title);
                sizeTextView = (TextView) itemView.findViewById(R.id.apps_size);
            }

            public void updateView(int position) {
                // The position indexes the shared array directly, so it must be below
                // API.myAppDetails.length.
                appDetail = API.myAppDetails[position];
                this.position = position;
                // 40 dp in pixels, used as both sides of the icon.
                int width = Math.round(Utility.dpToPixel(getContext(), 40));

                // An empty icon URL skips the Picasso load entirely.
                if (!appDetail.appIcon.equals("")) {
                    Picasso.with(getContext())
                            .load(appDetail.appIcon)
                            .resize(width, width)
                            .centerInside()
                            .into(iconImageView);
                }

                titleTextView.setText(appDetail.title);
                // The APK size is formatted for display by Utility.getSizeString.
                sizeTextView.setText(Utility.getSizeString(appDetail.apkSize));
            }
        }
    }
}
