/*
 * Gives static callers the bridge that TheApp1 currently holds.
 */
package cn.raltenex.anchovy.whale;

import cn.raltenex.anchovy.apricot.Apricot;
import cn.raltenex.anchovy.apricot.TheApp1;

public class Whale {
	public static Apricot getApricot() {
		return TheApp1.getBridge();
	}
}
