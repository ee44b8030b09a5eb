/* Replacement for com.makeramen.dragsortadapter (not served by any registry here), built on the support RecyclerView: a held item is dragged over the list, which reorders through the adapter. */
package com.makeramen.dragsortadapter;

import android.content.ClipData;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final RecyclerView recyclerView;
    private final PointF lastTouch = new PointF();
    private long draggingId = RecyclerView.NO_ID;

    public DragSortAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        setHasStableIds(true);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                lastTouch.set(e.getX(), e.getY());
                return false;
            }
        });
        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return handleDrag(event);
            }
        });
    }

    public long getDraggingId() {
        return draggingId;
    }

    public abstract int getPositionForId(long id);

    public abstract boolean move(int fromPosition, int toPosition);

    public void onDrop() {
    }

    private boolean handleDrag(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return draggingId != RecyclerView.NO_ID;
            case DragEvent.ACTION_DRAG_LOCATION:
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (child == null) return true;
                int to = recyclerView.getChildAdapterPosition(child);
                int from = getPositionForId(draggingId);
                if (from >= 0 && to != RecyclerView.NO_POSITION && from != to && move(from, to)) {
                    notifyItemMoved(from, to);
                }
                return true;
            case DragEvent.ACTION_DROP:
            case DragEvent.ACTION_DRAG_ENDED:
                if (draggingId != RecyclerView.NO_ID) {
                    draggingId = RecyclerView.NO_ID;
                    onDrop();
                    notifyDataSetChanged();
                }
                return true;
            default:
                return true;
        }
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        private final DragSortAdapter<?> adapter;

        public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        /** Starts dragging this item: its cell is re-bound as the dragged one and its shadow follows the touch. */
        public final void startDrag() {
            Point touchPoint = new Point(
                    Math.max(0, Math.min(itemView.getWidth(), (int) (adapter.lastTouch.x - itemView.getLeft()))),
                    Math.max(0, Math.min(itemView.getHeight(), (int) (adapter.lastTouch.y - itemView.getTop()))));
            adapter.draggingId = getItemId();
            itemView.startDrag(ClipData.newPlainText("id", String.valueOf(getItemId())),
                    getShadowBuilder(itemView, touchPoint), null, 0);
            adapter.notifyItemChanged(getAdapterPosition());
        }

        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }
    }
}
