/*
 * Spinner adapter over SpinnerData whose dropdown rows use the fixed quarterly_dropdown layout and
 * whose closed view comes from ArrayAdapter with the resource layout. The light font is loaded
 * once per instance and applied to the closed view and to both CheckedTextViews in each dropdown
 * row. Dropdown rows are inflated only when no recycled view is given, and their children are
 * cached in a ViewHolder tag. On every call the main text is filled from the item's data.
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

public class SpinnerQuarterlyAdapter extends ArrayAdapter<SpinnerData> {

    private Context context;
    private int resource;
    private List<SpinnerData> lstData;
    private Typeface helveticaNLight;

    public SpinnerQuarterlyAdapter(Context context, int resource, List<SpinnerData> objects) {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.lstData = objects;
        // Read from assets once here so that rendering each row does not reload the font file.
        helveticaNLight = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Light.ttf");
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        SpinnerData data = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            // Needs both spinnerdropdowntext and spinnerYearText in the layout, or the casts and
            // typeface calls below fail.
            convertView = mInflater.inflate(R.layout.quarterly_dropdown, null);
            holder = new ViewHolder();

            holder.txtData = (CheckedTextView) convertView
                    .findViewById(R.id.spinnerdropdowntext);
            holder.txtData.setTypeface(helveticaNLight);

            holder.txtYear = (CheckedTextView) convertView
                    .findViewById(R.id.spinnerYearText);
            // The year view receives the font only once, when the row is created.
            holder.txtYear.setTypeface(helveticaNLight);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every call since the row may be recycled from another position.
        holder.txtData.setText(data.getData());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The resource layout's root must be a TextView for this cast.
        TextView title = ((TextView) v);
        title.setTypeface(helveticaNLight);
        return v;
    }

    private class ViewHolder {
        CheckedTextView txtData;
        CheckedTextView txtYear;
    }

}
