/*
 * Drives an action bar tab that shows one fragment of a given class, under a given tag, in the
 * activity's content area. Selecting the tab adds the fragment the first time, or attaches a
 * cached or already registered one. Unselecting detaches it, which keeps it in the fragment
 * manager for the next selection.
 */
package com.rennenia.diettimer.tabbedmenu.scheduler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SchedulerFragmentListener extends SherlockFragment implements ActionBar.TabListener {
    private SherlockFragment fragment;
    private final SherlockFragmentActivity activity;
    private final String tag;
    private final Class cls;

    /**
     * Leaves the activity, tag and class null, so the tab callbacks need an instance made with the
     * three-argument constructor.
     */
    public SchedulerFragmentListener(){
        super();
        activity = null;
        tag = null;
        cls = null;
    }

    @SuppressLint("ValidFragment")
    public SchedulerFragmentListener(Activity activity, String tag, Class cls){
        this.activity = (SherlockFragmentActivity) activity;
        this.tag = tag;
        this.cls = cls;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // Looking up by tag first means a fragment already registered under this tag is reused
        // rather than added a second time.
        SherlockFragment preInitializedFragment = (SherlockFragment)
                activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The first selection instantiates a new fragment, added under tag, unless the lookup above
        // finds one, such as the one the framework restored when the activity was re-created.
        if(fragment == null && preInitializedFragment == null){
            fragment = (SherlockFragment) SherlockFragment.instantiate(activity, cls.getName());
            ft.add(android.R.id.content, fragment, tag);
            Log.d("FRAGMENTS", "fragment: " + tag
                    + " null; instantiate and add");
        } else if (preInitializedFragment != null) {
            fragment = preInitializedFragment;
            ft.attach(fragment);
            Log.d("FRAGMENTS", "preInitializedFragment: " + tag
                    + " not null; retrieve and attach");
        } else {
            ft.attach(fragment);
            Log.d("FRAGMENTS", "fragment: " + tag
                    + " not null; attach");
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // There is nothing to detach if the tab was never selected.
        if(fragment != null){
            ft.detach(fragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
}
