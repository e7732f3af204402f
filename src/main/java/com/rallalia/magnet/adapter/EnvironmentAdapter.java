/*
 * Backs a list view of Environment items and keeps one selected index. setEnv clears the checked
 * flag on the previously selected item, sets it on the new one and refreshes the list. getView
 * then shows the check image only on rows whose item flag is set. The list is held by reference,
 * so these flag changes are visible to whoever passed it in.
 */
package com.rallalia.magnet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallalia.magnet.R;
import com.rallalia.magnet.models.Environment;

import java.util.List;

public class EnvironmentAdapter extends BaseAdapter {

    Context context;
    List<Environment> lstEnv;
    /**
     * Starts at 0, so the first setEnv call unchecks item 0 even if it was never checked.
     */
    private int selection = 0;

    public EnvironmentAdapter(Context context, List<Environment> lstEnv) {
        this.context = context;
        this.lstEnv = lstEnv;

    }

    @Override
    public int getCount() {
        return lstEnv.size();
    }

    @Override
    public Environment getItem(int position) {
        return lstEnv.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getSelectedEnv() {
        return selection;
    }

    public void setEnv(int position) {

        // Runs before selection moves so the old item loses its flag; selecting 2 after 0 unchecks
        // 0 and then checks 2. The position must be a valid index into lstEnv.
        lstEnv.get(getSelectedEnv()).setIsChecked(false);
        this.selection = position;
        lstEnv.get(position).setIsChecked(true);
        // Redraws the rows so each check icon matches the new flags.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // Only a fresh row is inflated and gets its child views cached in a ViewHolder tag; a
        // recycled row reuses the tag and skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.layoutenvironment, null);
            holder = new ViewHolder();

            holder.txtData = (TextView) convertView.findViewById(R.id.txtenvname);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgenvchk);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Environment obj = lstEnv.get(position);
        holder.txtData.setText(obj.getEnvName());


        // Both branches set visibility because a recycled row may still show the icon from another
        // item; INVISIBLE keeps the row layout's space.
        if (obj.getIsChecked()) {
            holder.imgCheck.setVisibility(View.VISIBLE);

        } else {
            holder.imgCheck.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView imgCheck;
        TextView txtData;
    }

}
