/*
 * Spinner adapter over Category objects. The base ArrayAdapter inflates and recycles the platform
 * layouts, and showName then overwrites the text with the category name. Both the closed spinner
 * and its drop-down list show names, while getSelectedItem still returns the Category itself.
 */
package net.pridadex.whatsappvideosharing.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.pridadex.whatsappvideosharing.models.Category;

/**
 * Shows each category by its name; the items stay Category objects.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<Category> {

    public CustomSpinnerAdapter(Context context, List<Category> categories) {
        super(context, android.R.layout.simple_spinner_item, categories);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Both platform simple_spinner layouts are a single TextView, so the cast holds; without this
     * step a row would show Category.toString().
     */
    private View showName(View view, int position) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
