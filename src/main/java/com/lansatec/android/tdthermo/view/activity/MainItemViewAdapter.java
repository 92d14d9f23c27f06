/*
 * Adapter that shows the deviceIntos list in a RecyclerView, one dev_list_item row per device
 * info. Its owner sets the public fields; each new holder receives the adapter's weak callback
 * reference. Binding hands the device info, the activity and the current edit-mode flag to the
 * holder's updateValues.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.model.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

//
// MainItemViewAdapter
//

class MainItemViewAdapter extends RecyclerView.Adapter<MainItemViewHolder> {

    public AppCompatActivity activity;
    public ArrayList<DeviceInfo> deviceIntos = new ArrayList<DeviceInfo>();
    /**
     * Held weakly and shared with every holder, so rows do not keep the callback alive.
     */
    public WeakReference<MainView.Callback> delegete;
    public boolean editMode = false;

    @NonNull
    @Override
    public MainItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // レイアウトのインスタンス化
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.dev_list_item ,parent ,false);

        // ViewHolderのインスタンス化
        MainItemViewHolder holder = new MainItemViewHolder(view);
        holder.delegete = this.delegete;

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Devices with a warning get type 1 and others type 0; onCreateViewHolder inflates the
        // same layout for both, so the type only separates the recycling pools.
        DeviceInfo di = this.deviceIntos.get(position);
        // 警告がある場合は1、ない場合は0
        if (di.hasWarning()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(MainItemViewHolder holder, int position) {
        DeviceInfo di = this.deviceIntos.get(position);
        // A null entry is skipped, so the recycled holder keeps whatever it last showed.
        if (di == null) {
            return;
        }

        holder.updateValues(di, this.activity, this.editMode);
    }

    @Override
    public int getItemCount() {
        return this.deviceIntos.size();
    }
}
