/* Replacement for com.makeramen.dragsortadapter (not served by any registry here), built on the support RecyclerView: a held item is dragged over the list, which reorders through the adapter. */
package com.makeramen.dragsortadapter;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/** A drag shadow of the view as drawn, held at the point where it was touched. */
public class NoForegroundShadowBuilder extends View.DragShadowBuilder {
    private final Point touchPoint;

    public NoForegroundShadowBuilder(View view, Point touchPoint) {
        super(view);
        this.touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        View view = getView();
        outShadowSize.set(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        outShadowTouchPoint.set(touchPoint.x, touchPoint.y);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        getView().draw(canvas);
    }
}
