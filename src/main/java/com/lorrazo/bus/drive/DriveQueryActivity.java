/*
 * Drive variant of the route query screen. It reuses BusChangeQueryActivity but swaps in the drive
 * layout, a DriveQueryHelper as query controller and the "DRIVEROUTE" module name. Its tab bar
 * marks drive as selected and sends bus and metro taps to their own query screens. The end field
 * takes focus both when views are bound and whenever the screen resumes.
 */
package com.lorrazo.bus.drive;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.buschange.BusChangeQueryActivity;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;

public class DriveQueryActivity extends BusChangeQueryActivity{
    /**
     * Same object as the inherited queryController, kept here with its concrete type.
     */
    public  DriveQueryHelper queryHelper;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        moduleName = "DRIVEROUTE";
    }

    @Override
    public final void setLayout()
    {
        setContentView(LayoutIds.drive_query);
    }

    protected final void initController()
    {
        queryHelper = new DriveQueryHelper();
        queryController = queryHelper;
    }

    protected final void bindViews()
    {
        super.bindViews();
        RelativeLayout layout_override = (RelativeLayout)findViewById(ResIds.back_layout);
        ImageButton bus_btn=	(ImageButton)this.findViewById(ResIds.bus_btn);			// 公交按钮
        ImageButton metro_btn=	(ImageButton)this.findViewById(ResIds.metro_btn);			// 地铁按钮
        ImageButton drive_btn=	(ImageButton)this.findViewById(ResIds.drive_btn);			// 驾车按钮

        layout_override.setVisibility(View.VISIBLE);
        // Drive is the current mode, so its button shows as selected.
        drive_btn.setSelected(true);

        metro_btn.setOnClickListener(new MetroRouteClickListener(this));
        bus_btn.setOnClickListener(new BusRouteClickListener(this));

        if (endEdit!=null)
        {
            endEdit.setFocusable(true);
            endEdit.requestFocus();
        }
    }
    protected void onResume()
    {
        super.onResume();
        // UserApp is told of each resume and each pause, paired with onPause below.
        UserApp.getInstance().activityResumed(this);
        if (endEdit!=null)
        {
            endEdit.setFocusable(true);
            endEdit.requestFocus();
        }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        UserApp.getInstance().activityPaused(this);
    }
}
