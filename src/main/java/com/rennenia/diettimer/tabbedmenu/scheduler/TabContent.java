package com.rennenia.diettimer.tabbedmenu.scheduler;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Content of the basic and extended tab specs: an empty view, since onTabChanged puts the real
 * content, a fragment, into realtabcontent.
 */
public class TabContent implements TabHost.TabContentFactory {

	private final Context context;

	public TabContent(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(context);
	}

}
