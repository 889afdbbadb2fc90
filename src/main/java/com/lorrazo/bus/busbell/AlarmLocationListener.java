/*
 * Lets the location tracker end the wait in the alarm receiver's background task. Every callback,
 * whether a first fix, an update or a stop, sets the receiver's volatile locationFound flag, which
 * breaks that task's polling loop. The reported point itself is ignored.
 */
package com.lorrazo.bus.busbell;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.LocationTracker;

final class AlarmLocationListener implements LocationTracker.LocationCallback
{
    final BusBellAlarmTimerReceiver.LocationTask receiverTask;

    AlarmLocationListener(BusBellAlarmTimerReceiver.LocationTask task)
    {
        this.receiverTask = task;
    }

    @Override
    public final void onFirstLocation(GeoPoint2 point)
    {
        // The flag is set the same way on each callback, so any report from the tracker ends the
        // wait.
        this.receiverTask.receiver.locationFound = true;
        UserApp.log("bus bell alarm loc found.");
    }

    @Override
    public final void onLocationChanged(GeoPoint2 point)
    {
        this.receiverTask.receiver.locationFound = true;
        UserApp.log("bus bell alarm loc update.");
    }

    @Override
    public final void onLocationStopped()
    {
        this.receiverTask.receiver.locationFound = true;
        UserApp.log("bus bell alarm loc not found.");
    }
}
