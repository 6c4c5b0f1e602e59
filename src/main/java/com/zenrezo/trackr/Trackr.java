/*
 * Defines tab styles for a SmartTabLayout; its single constant replaces each tab with an icon
 * chosen by the tab's position. setup installs a TabProvider, and the base setup does nothing,
 * though the constant still calls it first. Positions 0 to 3 map to home, pin drop, assignment and
 * star icons. Any other position throws, so the pager must have at most four pages.
 */
package com.zenrezo.trackr;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public enum Trackr {
    CUSTOM_TAB_ICONS(R.string.app_name, R.layout.custom_tab_icons) {
        @Override
        public void setup(SmartTabLayout layout) {
            super.setup(layout);

            // The inflater and context are taken once per setup call and reused for every tab the
            // provider creates.
            final LayoutInflater inflater = LayoutInflater.from(layout.getContext());
            final Context context = layout.getContext();

            layout.setCustomTabView(new SmartTabLayout.TabProvider() {
                @Override
                public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                    // Inflated with attachToRoot false, so the view is only returned and the
                    // caller places it in the container.
                    ImageView icon = (ImageView) inflater.inflate(R.layout.custom_tab_icon, container, false);
                    switch (position) {
                        case 0:
                            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_home_white_24px));
                            break;
                        case 1:
                            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pin_drop_white_24px));
                            break;
                        case 2:
                            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_assignment_white_24px));
                            break;
                        case 3:
                            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_white_24px));
                            break;
                        default:
                            throw new IllegalStateException("Invalid position: " + position);
                    }
                    return icon;
                }
            });
        }
    };

    public final int layoutResId;
    private final int titleResId;

    Trackr(int titleResId, int layoutResId) {
        this.titleResId = titleResId;
        this.layoutResId = layoutResId;
    }

    public void setup(SmartTabLayout layout) {
    }
}
