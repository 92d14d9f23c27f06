package com.lansatec.android.tdthermo.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;

/**
 * Serials of the Bluetooth loggers found by the scan, one row each; a serial reported again by
 * a later advertisement is not added twice.
 */
class BluetoothDeviceAdapter extends BaseAdapter {

    /**
     * スキャンで見つかったデバイス (シリアルは 16 進 8 桁の表示形式)
     */
    static class BluetoothDevice {
        String serial;

        BluetoothDevice(long serial) {
            // Kept as display text, so duplicates are found by comparing these strings.
            this.serial = Stuff.toStr.serial(serial);
        }
    }

    private ArrayList<BluetoothDevice> items;

    public BluetoothDeviceAdapter(ArrayList<BluetoothDevice> list) {
        super();
        // The list is shared, not copied. add, remove and clear change the caller's list and do
        // not call notifyDataSetChanged.
        this.items = list;
    }

    public void add(BluetoothDevice device) {
        for (BluetoothDevice item : items) {
            if (item.serial.equals(device.serial)) {
                return;
            }
        }
        items.add(device);
    }

    public void remove(long serial) {
        String serialString = Stuff.toStr.serial(serial);
        // Goes backwards so removing an entry does not skip the next one; every match is removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).serial.equals(serialString)) {
                items.remove(i);
            }
        }
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        // DeviceAddView measures row 0 to size the list even while it is empty, so a position
        // past the end yields an empty row instead of an exception.
        textView.setText((position < items.size()) ? items.get(position).serial : "");
        return convertView;
    }
}
