/*
 * Spinner adapter over SpinnerData that loads a light font from assets once and applies it to the
 * closed view and to the dropdown rows. ArrayAdapter builds the closed view from the resource
 * layout, using the item's toString text, and this class then changes its typeface. Dropdown rows
 * are inflated from a separate layout supplied by the caller. That layout must contain a
 * CheckedTextView with id spinnerdropdowntext, and rows are recycled through a ViewHolder tag.
 */
package com.rallalia.magnet.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.rallalia.magnet.R;

import java.util.List;

public class SpinnerMagnetAdapter extends ArrayAdapter<SpinnerData> {

    private Context context;
    private int resLayout, resource;
    private List<SpinnerData> lstData;
    private Typeface helveticaNLight;

    public SpinnerMagnetAdapter(Context context, int resource,
                                int resourceLayout, List<SpinnerData> objects) {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.lstData = objects;
        this.resLayout = resourceLayout;
        // Loaded once in the constructor so that row rendering does not read the asset again for
        // every row.
        helveticaNLight = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Light.ttf");
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        SpinnerData data = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            // Uses the dropdown layout, not the resource layout that the superclass uses for the
            // closed view.
            convertView = mInflater.inflate(resLayout, null);
            holder = new ViewHolder();

            holder.txtData = (CheckedTextView) convertView
                    .findViewById(R.id.spinnerdropdowntext);
            // Set only at creation; a recycled row keeps its typeface.
            holder.txtData.setTypeface(helveticaNLight);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every call because a recycled row may still show another item's text.
        holder.txtData.setText(data.getData());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The cast needs the root of the resource layout to be a TextView.
        TextView title = ((TextView) v);
        title.setTypeface(helveticaNLight);
        return v;
    }

    private class ViewHolder {
        CheckedTextView txtData;
    }
}
