/*
 * Wires a screen's favourite, send, share and feedback buttons to actions that draw their data
 * from an ItemSource. init must run first: it finds the buttons, skips any that are missing from
 * the layout, and stores the source that share, sendMessage and addFavorite read. addFavorite
 * saves each nameable item not yet stored and reports the outcome in a toast, or opens a login
 * form when favourites need a login.
 */
package com.lorrazo.bus.common.helpers;

import android.app.Activity;
import android.widget.ImageButton;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.bus.R;
import com.lorrazo.common.helpers.ConnectionHelper;
import com.lorrazo.common.helpers.UrlParserHelper;

public final class ToolbarHelper {
    public Activity activity;
    private ItemSource itemSource;
    public ImageButton favoriteButton;
    public ImageButton sendButton;
    public ImageButton shareButton;
    public ImageButton feedbackButton;

    /**
     * Items are read by index from 0 to getItemCount()-1, and item 0 supplies the name in the
     * toast and the share type.
     */
    public interface ItemSource {
        String getShareText();

        String getItemType(int i);

        int getItemCount();

        String getItemName(int i);

        String getItemDetail(int i);
    }

    public final void init(Activity activity, ItemSource source) {
        this.activity = activity;
        this.favoriteButton = (ImageButton) this.activity.findViewById(R.id.favoriteButton);
        this.sendButton = (ImageButton) this.activity.findViewById(R.id.sendButton);
        this.shareButton = (ImageButton) this.activity.findViewById(R.id.shareButton);
        this.feedbackButton = (ImageButton) this.activity.findViewById(R.id.feedbackButton);
        this.itemSource = source;
        if (this.favoriteButton != null) {
            this.favoriteButton.setOnClickListener(new FavoriteClickListener(this));
        }
        if (this.sendButton != null) {
            this.sendButton.setOnClickListener(new ShareMenuClickListener(this));
        }
        if (this.shareButton != null) {
            this.shareButton.setOnClickListener(new ShareClickListener(this));
        }
        if (this.feedbackButton != null) {
            this.feedbackButton.setOnClickListener(new FeedbackClickListener(this));
        }
    }

    public final void share() {
        // Only item 0's type is sent, and the share text may be null when the source has nothing
        // yet.
        String type = this.itemSource.getItemType(0);
        String text = this.itemSource.getShareText();
        // Type and message are URL-encoded, and the image is requested as a screenshot.
        UserApp.openUrl(this.activity,
                "app://share/?title=分享&type=" + UrlUtil.encode(type) + "&msg=" + UrlUtil.encode(text) + "&image=SCREENSHOT");
    }

    protected final void sendMessage() {
        UrlParserHelper.sendText(this.activity, this.itemSource.getShareText());
    }

    /**
     * Rebinds the helper to another activity and source, then saves favourites as the no-argument
     * form does.
     */
    public final void addFavorite(Activity activity, ItemSource source) {
        this.activity = activity;
        this.itemSource = source;
        addFavorite();
    }

    /** Favourites are marked where the rows are drawn; nothing here keeps a state of its own. */
    public final void refresh() {
    }

    public final void addFavorite() {
        // Favourites are saved without a login for one fixed city name or when local favourites
        // are on; otherwise the user must be logged in, or the login form at the end opens.
        if (UserApp.getInstance().getCityName().equals("安阳") || ConnectionHelper.localFavorites ||
                UserApp.getInstance().isLoggedIn()) {
            String items = "";
            String favdesc = "";
            int itemCount = this.itemSource.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                String itemtype = this.itemSource.getItemType(i);
                String itemName = this.itemSource.getItemName(i);
                String itemDesc = this.itemSource.getItemDetail(i);
                String userCityName = UserApp.getInstance().getQueryCityName();
                // Empty names and the location placeholders cannot be saved
                if (itemName != null && itemName.length() != 0
                        && !itemName.equals("使用我的位置") && !itemName.equals("从地图上选取")) {
                    // Items already stored are not added again, and only item 0's name is
                    // collected: into items when newly added, or into favdesc when already saved.
                    if (!ConnectionHelper.isFavorite(this.activity, itemtype, userCityName, itemName, itemDesc)) {
                        ConnectionHelper.addFavorite(this.activity, itemtype, userCityName, itemName, itemDesc);
                        if (i == 0) {
                            items += itemName;
                        }
                    } else if (i == 0) {
                        favdesc += itemName;
                    }
                    // For one other fixed city name, each item is removed and added again, so it
                    // is stored afresh even if it was already there.
                    if (UserApp.getInstance().getCityName().equals("无锡")) {
                        ConnectionHelper.removeFavorite(this.activity, itemtype, userCityName, itemName, itemDesc);
                        ConnectionHelper.addFavorite(this.activity, itemtype, userCityName, itemName, itemDesc);
                        String[] itemDetailSpt = itemDesc.split("\n");
                        String direction = "";
                        if (itemDetailSpt.length > 4 && !items.equals("")) {
                            if (itemDetailSpt[2].equals("0")) {
                                direction = "上行";
                            } else if (itemDetailSpt[2].equals("1")) {
                                direction = "下行";
                            } else if (itemDetailSpt[2].equals("2")) {
                                direction = "环形";
                            }
                            items += " " + direction;
                            if (!(itemDetailSpt[4] == null || itemDetailSpt[4].equals("null"))) {
                                items += " " + itemDetailSpt[4];
                            }
                        }
                    }
                }
            }
            // The toast wording depends on favoriteCount; a newly added item takes precedence over
            // an existing one, and with neither the no-content toast shows.
            if (!items.equals("")) {
                if (ConnectionHelper.favoriteCount <= 0) {
                    UserApp.showToast("收藏成功: " + items);
                    return;
                } else {
                    UserApp.showToast("已添加收藏: " + items);
                    return;
                }
            } else if (favdesc.equals("")) {
                UserApp.showToast("没有可收藏的内容");
                return;
            } else {
                UserApp.showToast(favdesc + " " + "此内容已在您收藏夹中");
                return;
            }
        }
        // Reached only when none of the three conditions allows saving, since every other path
        // returns after its toast.
        AppUrlManager.showLoginFormEx(this.activity, null, "1", "添加收藏");
    }
}
