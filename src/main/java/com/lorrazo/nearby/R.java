package com.lorrazo.nearby;

/**
 * The nearby screens' resources under the names their code uses; each constant is the generated
 * R constant of the resource it names.
 */
public final class R {
    public static final class layout {
        public static final int gmnetmap_main = com.lorrazo.bus.R.layout.act_nearby_map;
        public static final int gmnetmap_query = com.lorrazo.bus.R.layout.act_nearby_query;
        public static final int gmnetmap_poi_list = com.lorrazo.bus.R.layout.act_nearby_result;
        public static final int gmnetmap_poi_item = com.lorrazo.bus.R.layout.nearby_result_list_item;
        public static final int gmnetmap_poi_item_pager = com.lorrazo.bus.R.layout.nearby_result_list_page;
    }

    public static final class id {
        public static final int gm_map_layer_control = com.lorrazo.bus.R.id.layer;
        public static final int gm_toggle_map_normal = com.lorrazo.bus.R.id.map_switch;
        public static final int gm_btn_switch_city = com.lorrazo.bus.R.id.gm_btn_switch_city;
        public static final int gm_btn_switch_ar = com.lorrazo.bus.R.id.armap;
        public static final int gm_speech = com.lorrazo.bus.R.id.gm_speech;
        public static final int my_location = com.lorrazo.bus.R.id.my_location;
        public static final int gm_query = com.lorrazo.bus.R.id.search_text;
        public static final int gm_search_btn = com.lorrazo.bus.R.id.search_btn;
        public static final int gm_search_layout = com.lorrazo.bus.R.id.search_layout;
        public static final int slidingDrawer1 = com.lorrazo.bus.R.id.slidingdrawer;
        public static final int gm_main_layout = com.lorrazo.bus.R.id.layout_main;
        public static final int gm_hint = com.lorrazo.bus.R.id.input_hint;
        public static final int summary = com.lorrazo.bus.R.id.brief;
        public static final int top_right_btn_view = com.lorrazo.bus.R.id.imgbtn_right;
        public static final int gm_poi_search_cancel_rl = com.lorrazo.bus.R.id.layout_left;
        public static final int gm_head = com.lorrazo.bus.R.id.query_result;
        public static final int gm_list = com.lorrazo.bus.R.id.list;
        public static final int gm_pager = com.lorrazo.bus.R.id.more_line_layout;
        public static final int gm_poi_order_icon = com.lorrazo.bus.R.id.img;
        public static final int gm_poi_name = com.lorrazo.bus.R.id.name;
        public static final int gm_poi_address = com.lorrazo.bus.R.id.address;
        public static final int gm_poi_distance = com.lorrazo.bus.R.id.distance;
        public static final int gm_poi_phone_icon = com.lorrazo.bus.R.id.phone_img;
        public static final int gm_next_page = com.lorrazo.bus.R.id.next_page_btn;
        public static final int gm_previous_page = com.lorrazo.bus.R.id.previous_page_btn;
    }

    public static final class drawable {
        public static final int gmap_btn_common = com.lorrazo.bus.R.drawable.comm_btn_bg_nearby;
        public static final int gmap_button_search2 = com.lorrazo.bus.R.drawable.nearby_search_button;
        public static final int speech_btn_common = com.lorrazo.bus.R.drawable.nearby_speech_button;
        public static final int gm_near_by_search_enabled = com.lorrazo.bus.R.drawable.fujin_poi_btn;
        public static final int gm_phone = com.lorrazo.bus.R.drawable.phone;
        public static final int poi_typical_red_marker = com.lorrazo.bus.R.drawable.poi_1;
        public static final int poi_typical_green_marker = com.lorrazo.bus.R.drawable.poi_2;
        public static final int poi_typical_blue_marker = com.lorrazo.bus.R.drawable.poi_3;
        public static final int poi_typical_pink_marker = com.lorrazo.bus.R.drawable.poi_4;
        public static final int poi_typical_dark_blue_marker = com.lorrazo.bus.R.drawable.poi_5;
        public static final int poi_typical_dark_green_marker = com.lorrazo.bus.R.drawable.poi_6;
        public static final int poi_typical_orange_marker = com.lorrazo.bus.R.drawable.poi_7;
        public static final int poi_typical_purple_marker = com.lorrazo.bus.R.drawable.poi_8;
        public static final int poi_typical_yellow_marker = com.lorrazo.bus.R.drawable.poi_9;
        public static final int poi_typical_grey_marker = com.lorrazo.bus.R.drawable.poi_10;
    }
}
