/*
 * Holds one process's user, pid, parent pid and name as strings, linked to a given ProcessCleaner.
 */
package cn.raltenex.anchovy.apricot;

class ProcessInfo {
	public String user;
	public String pid;
	public String ppid;
	public String name;

	final ProcessCleaner owner;

	ProcessInfo(ProcessCleaner owner) {
		this.owner = owner;
	}

	public String toString() {
		return "user=" + user + " pid=" + pid + " ppid=" + ppid + " name=" + name;
	}
}
