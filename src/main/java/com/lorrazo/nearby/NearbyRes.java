/*
 * Each nested class mirrors an R category, so the category list and centre chooser code writes
 * NearbyRes names while the values are the app's com.lorrazo.bus R constants. Several names share
 * one resource.
 */
package com.lorrazo.nearby;

/**
 * The category list's and centre chooser's resources under the names their code uses; each constant
 * is the generated R constant of the resource it names.
 */
public final class NearbyRes {
    public static final class layout {
        public static final int category_group_item = com.lorrazo.bus.R.layout.nearby_query_item;
        public static final int category_child_item = com.lorrazo.bus.R.layout.nearby_query_second_item;
        public static final int center_choice_dialog = com.lorrazo.bus.R.layout.dialog_list;
        /**
         * The row layout CenterChoiceAdapter inflates once per row.
         */
        public static final int center_choice_item = com.lorrazo.bus.R.layout.comm_icon_check_list_item;
    }

    public static final class id {
        public static final int group_icon = com.lorrazo.bus.R.id.item_image;
        /**
         * group_name and child_name both resolve to R.id.name; each is looked up in its own row
         * layout.
         */
        public static final int group_name = com.lorrazo.bus.R.id.name;
        public static final int group_last_mark = com.lorrazo.bus.R.id.group_last_mark;
        public static final int group_indicator = com.lorrazo.bus.R.id.arrow;
        public static final int child_name = com.lorrazo.bus.R.id.name;
        public static final int choice_list = com.lorrazo.bus.R.id.list;
        /**
         * CenterChoiceAdapter casts choice_icon to ImageView and choice_label to TextView, so the
         * row layout must hold those kinds of view under these ids.
         */
        public static final int choice_icon = com.lorrazo.bus.R.id.img;
        public static final int choice_label = com.lorrazo.bus.R.id.text;
        /**
         * Cast to RadioButton by CenterChoiceAdapter, so the view with this id in the chooser's
         * row layout must be one.
         */
        public static final int choice_mark = com.lorrazo.bus.R.id.radio_one;
    }

    public static final class drawable {
        public static final int child_divider = com.lorrazo.bus.R.drawable.child_divider;
        public static final int choice_my_location = com.lorrazo.bus.R.drawable.comm_icon_locate;
        public static final int choice_on_map = com.lorrazo.bus.R.drawable.comm_icon_map;
        public static final int choice_favorites = com.lorrazo.bus.R.drawable.comm_icon_collection;
        /**
         * Expanded and collapsed groups show different arrow drawables.
         */
        public static final int group_arrow_expanded = com.lorrazo.bus.R.drawable.arrow_down;
        public static final int group_arrow_collapsed = com.lorrazo.bus.R.drawable.comm_arrow_right;
    }
}
