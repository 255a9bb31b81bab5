/*
 * Moves a floating action button along with the app bar. Any AppBarLayout becomes a dependency of
 * the button, and each time the bar moves the button is shifted by its own height plus bottom
 * margin, scaled by the bar's Y over the toolbar height.
 */
package com.quarelia.rootcheck;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingFABBehavior extends FloatingActionButton.Behavior {

    private int toolbarHeight;

    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        // Measured once at construction; the (Context, AttributeSet) constructor lets the behavior
        // be named in layout XML.
        toolbarHeight = Utils.getToolbarHeight(context);
    }

    // the FAB also depends on the AppBarLayout
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child,
                                   View dependency) {
        return super.layoutDependsOn(parent, child, dependency)
                || dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child,
                                          View dependency) {
        boolean returnValue =
                super.onDependentViewChanged(parent, child, dependency);

        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) child.getLayoutParams();

            int fabBottomMargin = lp.bottomMargin;
            // Example: a 56 px button with a 16 px margin gives 72; with the bar at Y -28 and a 56
            // px toolbar, the factor is -0.5, so the translation is -72 * -0.5 = +36 px and the
            // button moves down as the bar scrolls up.
            int distanceToScroll = child.getHeight() + fabBottomMargin;

            // move the FAB in proportion to the app bar offset
            child.setTranslationY(-distanceToScroll * ((dependency.getY()/toolbarHeight)));
        }
        // Returns the default behavior's answer, so the extra translation alone does not report a
        // layout change.
        return returnValue;
    }
}
