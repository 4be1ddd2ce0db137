/*
 * The tab test sets up a TaskActivity and destroys it, then builds a second one and takes both tab
 * fragments from the pager adapter to count their rows. The live-test checks wait through
 * Backend.waitFor until each Lottie view has a loaded composition and has moved past its start.
 * That applies both to the screen's own animation and to the one in the dialog opened from its
 * navigation item.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The task tabs, the live test screen and the create-live-test screen. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    @Test
    public void taskTabsListTheirRowsOnEveryVisit() {
        // Setting up and destroying one instance first means the tabs are checked on a second
        // visit, where the rows must be filled again.
        Robolectric.buildActivity(TaskActivity.class).setup().destroy();
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // The condition holds at once; waitFor is called so that the check comes only after this
        // call returns.
        Backend.waitFor(() -> true);

        TabLayout tabs = tasks.findViewById(R.id.tab_layout);
        assertEquals("Assigned Task Own Task", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        ViewPager pager = tasks.findViewById(R.id.viewpager);
        // instantiateItem hands back the fragment for each page, here one ListFragment per tab.
        ListFragment assigned = (ListFragment) pager.getAdapter().instantiateItem(pager, 0);
        ListFragment own = (ListFragment) pager.getAdapter().instantiateItem(pager, 1);
        // Both tabs must show twenty rows each on the second visit.
        assertEquals(20, assigned.getListAdapter().getCount());
        assertEquals(20, own.getListAdapter().getCount());
    }

    @Test
    public void liveTestPlaysItsAnimationAndOpensTheLoadingDialog() {
        LiveTestActivity live = Robolectric.buildActivity(LiveTestActivity.class).setup().get();
        played(live.findViewById(R.id.animation_view_active));
        // The list stays hidden while the animation is on screen.
        assertEquals(View.GONE, live.findViewById(R.id.listView_livetest).getVisibility());

        live.findViewById(R.id.navigation_docu).performClick();
        // Tapping the navigation item must open a dialog that carries its own animation.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        played(ShadowDialog.getLatestDialog().findViewById(R.id.animation));

        CreateLiveTestActivity create = Robolectric.buildActivity(CreateLiveTestActivity.class).setup().get();
        // The create-live-test screen must set up and place exactly one view in its content area.
        assertEquals(1, ((ViewGroup) create.findViewById(android.R.id.content)).getChildCount());
    }

    /** The animation loaded and ran (Robolectric's animators end a looping animation after a pass). */
    private static void played(LottieAnimationView animation) {
        // A loaded composition alone is not enough; progress above zero shows that the animation
        // actually ran.
        Backend.waitFor(() -> animation.getComposition() != null && animation.getProgress() > 0);
    }
}
