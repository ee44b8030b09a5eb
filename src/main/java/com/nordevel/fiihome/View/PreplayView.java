/*
 * Subclasses the preplay library's view so its download action can go through the host app. When
 * an AppDetail has been set, onDownload hands it and the construction context to
 * Utility.nordevelDownload; otherwise the parent's download behaviour runs.
 */
package com.nordevel.fiihome.View;

import android.content.Context;
import android.util.AttributeSet;

import com.nordevel.fiihome.DataStructure.AppDetail;
import com.nordevel.fiihome.Tools.Utility;
import com.nordevel.preplay.GraphicView;

public class PreplayView extends com.nordevel.preplay.view.PreplayView {

    private Context mContext;
    private AppDetail mAppDetail;

    public PreplayView(Context context) {
        super(context);
        mContext = context;
    }

    public PreplayView(Context context, GraphicView.EncodeType encodeType) {
        super(context, encodeType);
        mContext = context;
    }

    public PreplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setAppDetail(AppDetail appDetail) {
        mAppDetail = appDetail;
    }

    @Override
    public void onDownload() {
        // The detail stays null until setAppDetail is called, and clearing it with null restores
        // the library's default.
        if (mAppDetail != null) {
            Utility.nordevelDownload(mContext, mAppDetail);
        } else
            super.onDownload();
    }
}
