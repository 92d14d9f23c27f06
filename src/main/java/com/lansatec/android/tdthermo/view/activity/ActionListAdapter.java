/*
 * Adapts ActionListItem entries, each wrapping one ActionMenu, to the platform's select-dialog row
 * layout. Each row's text is replaced with the menu's localized label, and its text size and
 * drawable padding are adjusted.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class ActionListAdapter extends ArrayAdapter<ActionListAdapter.ActionListItem> {

	private Context mContext = null;

	public static class ActionListItem {
		private ActionMenu menu = null;

		public ActionListItem(ActionMenu m) {
			menu = m;
		}

		public ActionMenu getMenu() {
			return menu;
		}

		public String getText() {
			return menu.toString();
		}
	}

	public ActionListAdapter(Context context, ArrayList<ActionListItem> itmes) {
		super(context, android.R.layout.select_dialog_item, android.R.id.text1, itmes);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ActionListItem item = getItem(position);

		//標準のlayoutを使用（カスタムLayout使用する際は変更する）
		View view = super.getView(position, convertView, parent);

		// The base adapter filled text1 with the item's default toString, since ActionListItem has
		// no override, so the label is set again here.
		final TextView tv = (TextView) view.findViewById(android.R.id.text1);
		tv.setTextSize(15f);
		tv.setText(item.getText());
		// About 5 dp in pixels: at density 3.0, 3 * 5 + 1.5 = 16.5, which the int cast truncates
		// to 16.
		tv.setCompoundDrawablePadding((int) (mContext.getResources().getDisplayMetrics().density * 5 + 1.5f));

		return view;
	}
}
