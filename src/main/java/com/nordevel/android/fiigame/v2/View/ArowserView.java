/*
 * Builds a clickable card for one AppDetail shown inside an AlertDialog. It inflates embed_layout
 * and fills in the title, icon and count. A click records a tracker event, dismisses the dialog
 * and passes the app to API.showArowser.
 */
package com.nordevel.android.fiigame.v2.View;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.androidquery.AQuery;
import com.nordevel.android.fiigame.v2.DataStructure.AppDetail;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.GoogleTracker;

public class ArowserView extends FrameLayout {
    public ArowserView(final Context context, final AppDetail appDetail, final AlertDialog alertDialog) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.embed_layout, null);
        AQuery aq = new AQuery(view);
        aq.id(R.id.arowser_title).text(appDetail.title);
        aq.id(R.id.arowser_icon).image(appDetail.appIcon);
        // The count is shown as the number, a space, then the localized arowser_count string.
        aq.id(R.id.arowser_count).text(appDetail.arowserCount + " " + context.getString(R.string.arowser_count));
        aq.id(R.id.arowser_cardview).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleTracker.saveEvent("Arowser", appDetail.title);
                // The dialog is dismissed before showArowser runs.
                alertDialog.dismiss();
                API.showArowser(context, appDetail);
            }
        });
        addView(view);
    }
}
