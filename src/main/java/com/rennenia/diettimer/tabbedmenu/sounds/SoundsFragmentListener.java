/*
 * Attaches and detaches one fragment of class cls, under tag, as its action bar tab is selected
 * and unselected. On selection it prefers a fragment that the activity's fragment manager already
 * holds under tag, then the one this listener made earlier; otherwise it creates one and adds it
 * to the root content view. Only the three-argument constructor fills in the activity, tag and
 * class that the callbacks rely on.
 */
package com.rennenia.diettimer.tabbedmenu.sounds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SoundsFragmentListener extends SherlockFragment implements ActionBar.TabListener {

    private final SherlockFragmentActivity activity;
    private final String tag;
    private final Class cls;

    private SherlockFragment fragment;

    //default constructor
    public SoundsFragmentListener() {
        activity = null;
        tag = null;
        cls = null;
    }

    @SuppressLint("ValidFragment")
    public SoundsFragmentListener(Activity activity, String tag, Class cls) {
        // The activity must be a SherlockFragmentActivity, since its support fragment manager is
        // used.
        this.activity = (SherlockFragmentActivity) activity;
        this.tag = tag;
        this.cls = cls;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {


        SherlockFragment preInitializedFragment = (SherlockFragment)
                activity.getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment == null && preInitializedFragment == null) {
            fragment = (SherlockFragment) SherlockFragment.instantiate(activity, cls.getName());
            // The new fragment is placed in the activity's root content view, under tag.
            ft.add(android.R.id.content, fragment, tag);
            Log.d("FRAGMENTS", "fragment: " + tag + " null; instantiate and add");

        } else if (preInitializedFragment != null) {
            fragment = preInitializedFragment;
            ft.attach(fragment);
            Log.d("FRAGMENTS", "preInitializedFragment: " + tag + " not null; retrieve and attach");

        } else {
            ft.attach(fragment);
            Log.d("FRAGMENTS", "fragment: " + tag + " not null; attach");
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            // Detaching removes the fragment's view but keeps the fragment in the fragment
            // manager, so the next selection can reattach it.
            ft.detach(fragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // User selected the already selected tab; nothing to do.
    }
}
