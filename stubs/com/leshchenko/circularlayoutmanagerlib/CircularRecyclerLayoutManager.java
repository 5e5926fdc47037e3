// Stand-in for circularlayoutmanagerlib's CircularRecyclerLayoutManager: places the RecyclerView's items
// with their centres on circles around the view's centre. No scrolling. Constructor parameters (own meaning):
//   itemsPerCircle  items on one circle before the next, larger circle starts (at least 1)
//   angleStepDeg    angle between neighbouring items on a circle, in degrees
//   radiusDp        radius of the first circle, in dp
//   circleGapDp     how much larger each further circle's radius is, in dp
//   clockwise       true: angles grow clockwise on screen; false: counter-clockwise (0 deg = right of centre)
//   startAngleDeg   angle of the first item of each circle; each further circle is turned by half a step
//   allowOutside    false: a radius is shrunk so the item stays inside the RecyclerView; true: never shrunk
package com.leshchenko.circularlayoutmanagerlib;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CircularRecyclerLayoutManager extends RecyclerView.LayoutManager {
    private final int itemsPerCircle;
    private final double angleStepDeg;
    private final double radiusDp;
    private final double circleGapDp;
    private final boolean clockwise;
    private final double startAngleDeg;
    private final boolean allowOutside;

    public CircularRecyclerLayoutManager(int itemsPerCircle, double angleStepDeg, double radiusDp,
            double circleGapDp, boolean clockwise, double startAngleDeg, boolean allowOutside) {
        this.itemsPerCircle = Math.max(1, itemsPerCircle);
        this.angleStepDeg = angleStepDeg;
        this.radiusDp = radiusDp;
        this.circleGapDp = circleGapDp;
        this.clockwise = clockwise;
        this.startAngleDeg = startAngleDeg;
        this.allowOutside = allowOutside;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        double centreX = getPaddingLeft() + innerWidth / 2.0;
        double centreY = getPaddingTop() + innerHeight / 2.0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            float density = child.getResources().getDisplayMetrics().density;
            int circle = i / itemsPerCircle;
            double radius = (radiusDp + circle * circleGapDp) * density;
            if (!allowOutside) {
                double room = Math.min(innerWidth, innerHeight) / 2.0 - Math.max(width, height) / 2.0;
                radius = Math.min(radius, Math.max(0, room));
            }
            double angle = Math.toRadians(startAngleDeg + (i % itemsPerCircle + circle * 0.5) * angleStepDeg);
            double x = centreX + radius * Math.cos(angle);
            double y = centreY + (clockwise ? 1 : -1) * radius * Math.sin(angle);
            int left = (int) Math.round(x - width / 2.0);
            int top = (int) Math.round(y - height / 2.0);
            layoutDecorated(child, left, top, left + width, top + height);
        }
    }
}
