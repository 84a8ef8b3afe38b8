/*
 * Supplies spinner rows for a list of categories, with an extra placeholder row at position 0, so
 * every category index is shifted by one. The closed spinner view and the dropdown rows come from
 * the same builder. Dropdown rows get a pressed/normal background pair, while the closed view
 * tints the spinner's own background with the text color.
 */
package com.ralvalor.android.sdk.customer.support;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import static com.ralvalor.android.sdk.customer.support.ColorUtils.darkenColor;

public class CategoryAdapter extends BaseAdapter implements SpinnerAdapter {

    private final List<SupportCategory> categories;
    private final Context context;
    private final int textColor;
    private final int normalColor;
    private final int pressedColor;

    public CategoryAdapter(@NonNull Context context, @ColorInt int backgroundColor, @ColorInt int textColor, @NonNull List<SupportCategory> categories) {
        this.context = context;
        this.textColor = textColor;
        // Pressed rows use the background color directly, and other rows use it darkened by 10 per
        // channel.
        this.pressedColor = backgroundColor;
        normalColor = darkenColor(backgroundColor, 10);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // One extra row is added for the placeholder, so an empty list still yields one row.
        return categories.size() + 1;
    }

    @NonNull
    private View createItemView(int position, @NonNull ViewGroup parent, boolean dropdown) {
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.support_b, parent, false);
        // Position 0 shows a fixed string, and position n shows category n-1; for example,
        // position 3 shows categories.get(2).
        if (position == 0) {
            itemView.setText(R.string.support_d);
        } else {
            itemView.setText(categories.get(position - 1).getNameRes());
        }
        itemView.setTextColor(textColor);
        if (dropdown) {
            StateListDrawable selector = new StateListDrawable();
            // The pressed state is added before the empty state set because a StateListDrawable
            // uses the first matching entry, and the empty set matches every state.
            selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
            selector.addState(new int[]{}, new ColorDrawable(normalColor));
            itemView.setBackground(selector);
        } else {
            // Here parent is the spinner itself, so the closed view recolors the spinner's
            // background with the text color.
            parent.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        }
        return itemView;
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row has no category, so callers get null for position 0.
        return position == 0 ? null : categories.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent, true);
    }
}
