/*
 * Stand-in for the material-drawer library's DrawerView, which no registry serves.
 * A vertical drawer: the profile header on top, the items below it and the fixed items at the
 * bottom. A tap on an item reports the item and its position within its own group.
 */
package com.heinrichreimersoftware.materialdrawer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;

public class DrawerView extends LinearLayout {

    private final LinearLayout profileLayout;
    private final LinearLayout itemsLayout;
    private final LinearLayout fixedItemsLayout;
    private DrawerItem.OnItemClickListener onItemClickListener;
    private DrawerItem.OnItemClickListener onFixedItemClickListener;

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        profileLayout = group();
        itemsLayout = group();
        View space = new View(context);
        addView(space, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        fixedItemsLayout = group();
    }

    private LinearLayout group() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void addProfile(DrawerProfile profile) {
        // Only one profile is kept: each call replaces the header, while the library's drawer
        // collects several profiles to switch between.
        profileLayout.removeAllViews();
        profileLayout.setBackground(profile.getBackground());
        profileLayout.addView(text(profile.getName(), 20));
        profileLayout.addView(text(profile.getDescription(), 14));
    }

    public void addItem(DrawerItem item) {
        addTo(itemsLayout, item, false);
    }

    public void addFixedItem(DrawerItem item) {
        addTo(fixedItemsLayout, item, true);
    }

    public void setOnItemClickListener(DrawerItem.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnFixedItemClickListener(DrawerItem.OnItemClickListener listener) {
        onFixedItemClickListener = listener;
    }

    private void addTo(LinearLayout group, final DrawerItem item, final boolean fixed) {
        final int position = group.getChildCount();
        TextView row = text(item.getTextPrimary(), 16);
        row.setCompoundDrawablesWithIntrinsicBounds(item.getImage(), null, null, null);
        row.setCompoundDrawablePadding(dp(24));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerItem.OnItemClickListener listener = fixed ? onFixedItemClickListener : onItemClickListener;
                if (listener != null) {
                    // The position is passed as the id argument too, whereas the library passes
                    // the item's own id there.
                    listener.onClick(item, position, position);
                }
            }
        });
        group.addView(row);
    }

    private TextView text(String value, int sp) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextColor(Color.parseColor("#212121"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(dp(16), dp(12), dp(16), dp(12));
        return textView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
