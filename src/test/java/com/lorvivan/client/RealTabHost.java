/*
 * Extends ShadowViewGroup, so TabHost keeps the view-group shadowing all views get, while the
 * nested TabSpec shadow declares no methods at all.
 */
package com.lorvivan.client;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow puts the tab indicators on the TabHost and skips the TabWidget
 * that MainActivity reads (getTabWidget().getChildAt(i)); these empty shadows, named in
 * robolectric.properties, take its place so TabHost and its TabSpec run their real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
