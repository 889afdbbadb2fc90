/*
 * Runs the alert service's background loop, driven by alertState. In state 1 it checks arrivals
 * about every ten seconds, in state 2 it waits on workerThread until notified, in state 0 it
 * refreshes alerts, and state 3 ends the loop.
 */
package com.lorrazo.bus.arrive_alert;

final class ServicePollTask implements Runnable {
	final BusArriveAlertService service;

	ServicePollTask(BusArriveAlertService busArriveAlertService) {
		service = busArriveAlertService;
	}

	@Override
	public final void run() {
		while (true) {
			try {
				if (service.alertState == 3) {
					break;
				}
				if (service.alertState == 1) {
					service.checkArrivals(true);
				}
				// Sleeps in one-second steps, so a state change is noticed within about a second.
				for (int i = 0; i < 10; i++) {
					Thread.sleep(1000);
					if (service.alertState != 1)
						break;
				}
				// 状态为 2 时挂起，直到被唤醒
				if (service.alertState == 2) {
					synchronized (service.workerThread) {
						service.workerThread.wait();
					}
				}
				if (service.alertState == 3) {
					break;
				}
				if (service.alertState == 0) {
					service.refreshAlerts();
				}
			} catch (Exception e) {
				// Any exception, including an interrupt, is printed and the loop goes on.
				e.printStackTrace();
			}
		}
	}
}
