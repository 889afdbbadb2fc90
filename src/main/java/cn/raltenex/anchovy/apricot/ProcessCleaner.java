/*
 * Lists running processes by parsing ps output, keeps those whose name is the app's package or the
 * package followed by a colon, and kills each one whose pid differs from the current process.
 * listProcesses does the parsing and never throws; on any failure it returns the rows it read
 * before the failure.
 */
package cn.raltenex.anchovy.apricot;

import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ends the app's other processes (named after the package, or the package and ":name") before the app kills
 * itself. Never its own process, never another app's.
 */
class ProcessCleaner {
	void cleanUp() {
		TheApp1 app = TheApp1.getInstance();
		// Without an application instance there is no package name to match, so nothing is killed.
		if (app == null) {
			return;
		}
		String pkg = app.getPackageName();
		int self = Process.myPid();
		for (ProcessInfo info : listProcesses()) {
			// The colon is part of the test so that a package com.x does not match a process of
			// com.xy.
			if (info.name == null || !(info.name.equals(pkg) || info.name.startsWith(pkg + ":"))) {
				continue;
			}
			try {
				// A pid column that is missing (null) or not numeric throws NumberFormatException
				// here, and the row is skipped.
				int pid = Integer.parseInt(info.pid);
				if (pid != self) {
					Log.v("", "kill " + info);
					Process.killProcess(pid);
				}
			} catch (NumberFormatException e) {
				// not a process row
			}
		}
	}

	/** Runs ps and reads its USER, PID, PPID and NAME columns. */
	List<ProcessInfo> listProcesses() {
		List<ProcessInfo> list = new ArrayList<ProcessInfo>();
		try {
			java.lang.Process ps = Runtime.getRuntime().exec("ps");
			BufferedReader in = new BufferedReader(new InputStreamReader(ps.getInputStream()));
			// The first line is the header, and columns are found by name, so rows parse whatever
			// order ps uses; an absent column gives -1 and leaves that field null.
			List<String> header = Arrays.asList(in.readLine().trim().split("\\s+"));
			int user = header.indexOf("USER"), pid = header.indexOf("PID"), ppid = header.indexOf("PPID");
			String line;
			while ((line = in.readLine()) != null) {
				String[] cols = line.trim().split("\\s+");
				ProcessInfo info = new ProcessInfo(this);
				info.user = user >= 0 && user < cols.length ? cols[user] : null;
				info.pid = pid >= 0 && pid < cols.length ? cols[pid] : null;
				info.ppid = ppid >= 0 && ppid < cols.length ? cols[ppid] : null;
				// The name is always taken as the last column of the row.
				info.name = cols[cols.length - 1];
				list.add(info);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
