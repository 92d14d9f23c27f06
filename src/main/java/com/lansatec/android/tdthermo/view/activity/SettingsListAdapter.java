/*
 * Turns a list of section titles and a parallel list of label/value rows into one flat row list
 * that a ListView shows as headers followed by their items. The constructor flattens both lists
 * once, and every adapter method then answers from that flat list by position. The two view types
 * let the ListView hand getView only a recycled view of the same kind, so a header row never
 * receives an item layout. No row can be selected.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansatec.android.tdthermo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only sectioned list: each header is followed by its label/value rows. headers.get(i)
 * titles items.get(i), so both lists are expected to have the same length.
 */
class SettingsListAdapter extends BaseAdapter {

    /**
     * セクションヘッダ
     */
    static class Header {
        final String title;

        Header(String title) {
            this.title = title;
        }
    }

    /**
     * 項目名と値の行
     */
    static class Item {
        final String label;
        final String value;

        Item(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final LayoutInflater inflater;
    /**
     * Headers and items flattened in display order (Header or Item objects).
     */
    private final List<Object> rows = new ArrayList<>();

    public SettingsListAdapter(Context context, List<Header> headers, List<List<Item>> items) {
        super();
        this.inflater = LayoutInflater.from(context);

        // The loop walks headers, so items needs at least as many entries, and any extra ones are
        // dropped. For example, headers [A, B] and items [[a1, a2], [b1]] give rows A, a1, a2, B,
        // b1, so getCount is 5.
        for (int i = 0; i < headers.size(); i++) {
            rows.add(headers.get(i));
            rows.addAll(items.get(i));
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The rows never change after construction, so the position works as a stable id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two VIEW_TYPE constants, because getItemViewType may only return
        // values below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Header is treated as an item, which matches the cast to Item in
        // getView.
        return (rows.get(position) instanceof Header) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row instead of treating every
        // row as selectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // 表示のみのリストなので、どの行も選択できない
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);

        if (row instanceof Header) {
            // Because of the view types, a non-null convertView here was inflated from the header
            // layout, so it only needs its text replaced.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_settings_header, parent, false);
            }
            TextView headerTextView = (TextView) convertView.findViewById(R.id.headerTextView);
            headerTextView.setText(((Header) row).title);
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_settings_item, parent, false);
            }
            Item item = (Item) row;
            TextView labelTextView = (TextView) convertView.findViewById(R.id.labelTextView);
            TextView valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
            labelTextView.setText(item.label);
            valueTextView.setText(item.value);
        }
        return convertView;
    }
}
