/*
 * main runs ConsoleSession.run as a single JUnit request and blocks until it ends. Each failure's
 * trace goes to stderr, and the process exits with 0 when the run succeeded and 1 otherwise, so a
 * piped script can check the exit status.
 */
package com.renleria.buswuxi.devrun;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app outside the test suite: JUnit runs {@link ConsoleSession#run} once under
 * RobolectricTestRunner, which starts the data-server stand-in, boots the Application, starts the launcher
 * Activity, prints the screen and then takes commands from stdin (see ConsoleSession).
 *
 *   mvn -q test-compile exec:exec                                  (interactive)
 *   printf 'click "线路查询"\nquit\n' | mvn -q test-compile exec:exec
 */
public final class AppConsole {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(ConsoleSession.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println("console failed: " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
