/*
 * Lists the network-menu actions. Each gets a localized label through App.getAppString, and an
 * integer maps back to a constant by its ordinal.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;

import java.util.EnumSet;

enum ActionMenu {
	AddNew,
	Edit,
	Search,
	Wps,
	History,
	Test;

	@Override
	public String toString() {
		switch (this) {
			case AddNew:	return App.getAppString(R.string.network_top_menu_add_new_ap);
			case Edit:		return App.getAppString(R.string.network_top_menu_add_edit_ap);
			case Search:	return App.getAppString(R.string.network_top_menu_search_ap);
			case Wps:		return App.getAppString(R.string.network_top_menu_wps);
			case History:	return App.getAppString(R.string.network_top_menu_history);
			case Test:		return App.getAppString(R.string.network_top_menu_test);
		}
		return "";
	}

	/**
	 * Ordinals follow declaration order, so 3 returns Wps and any value outside 0 to 5 returns
	 * null. Reordering the constants changes this mapping.
	 */
	public static ActionMenu valueOf(final int value) {
		for (final ActionMenu t : EnumSet.allOf(ActionMenu.class)) {
			if (t.ordinal() == value) {
				return t;
			}
		}
		return null;
	}
}
