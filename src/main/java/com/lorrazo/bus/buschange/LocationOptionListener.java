/*
 * Handles an option picked for the start field (pickMode 1) or the end field (pickMode 2).
 * "使用我的位置" writes a fixed text into the field. The two map options start SelectMapPointActivity
 * with request code 3001 or BusNearbyMapActivity with 3002, and their results return through the
 * owning activity. Any other option writes its text into the field and, when its detail holds
 * usable coordinates, stores them as the field's tag.
 */
package com.lorrazo.bus.buschange;

import android.content.Intent;
import android.widget.EditText;

import com.lorrazo.common.helpers.OptionPicker;
import com.lorrazo.maps.objmap.SelectMapPointActivity;

final class LocationOptionListener implements OptionPicker.OptionListener{
    final RouteInputPanel owner;
    private final int pickMode;

    LocationOptionListener(RouteInputPanel routeInputPanel, int pickMode) {
     	owner = routeInputPanel;
        this.pickMode=pickMode;
    }

    @Override
    public final void onOptionSelected(OptionPicker.Option item) {
        if (item!=null){
            if (item.getText().equals("使用我的位置")){
                // After the start field is filled, focus moves to the end field with the cursor at
                // the end of its text.
                if (this.pickMode==1){
                    owner.activity.startEdit.setText("我的位置");
                    owner.activity.endEdit.requestFocus();
                    owner.activity.endEdit.setSelection(owner.activity.endEdit.getText().length());
                }
                else if (this.pickMode==2){
                    owner.activity.endEdit.setText("我的位置");
                    owner.activity.endEdit.setSelection(owner.activity.endEdit.getText().length());
                }
            }else if (item.getText().equals("从地图上选取")){
                Intent intent = new Intent(owner.activity, SelectMapPointActivity.class);
                // Any pickMode other than 1 is treated as the destination in both extras.
                intent.putExtra("title", this.pickMode==1 ? "选择出发地点" : "选择目的地点");
                intent.putExtra("param", this.pickMode==1 ? "startPoint" : "endPoint");
                owner.activity.startActivityForResult(intent, 3001);
            }else if (item.getText().equals("选择附近站点")){
                Intent intent = new Intent(owner.activity, BusNearbyMapActivity.class);
                // Sent as "sORe", which BusNearbyMapActivity reads to set its pick mode and title.
                intent.putExtra("sORe", this.pickMode);
                owner.activity.startActivityForResult(intent, 3002);
            }else{
                // As above, any pickMode other than 1 writes to the end field.
                EditText target = this.pickMode==1 ? owner.activity.startEdit :owner.activity.endEdit;
                target.setText(item.getText());
                if (item.getDetail()!=null){
                    // The detail must split into exactly four lines, and the absolute values of
                    // the third and fourth must both exceed 1; for example, "a\nb\n120.15\n30.28"
                    // sets the tag to "120.15,30.28", while 0 for either value sets no tag.
                    String[] posa = item.getDetail().split("\n");
                    if (posa.length==4 && Math.abs(Double.parseDouble(posa[2]))>1
                            && Math.abs(Double.parseDouble(posa[3]))>1) {
                        target.setTag(posa[2]+","+posa[3]);
                    }
                }
            }
        }
    }
}
