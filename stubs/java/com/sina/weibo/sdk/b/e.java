// Stand-in for the Sina Weibo SDK's key-hash helper (Utility.getSign): MD5 of the package's first signature.
package com.sina.weibo.sdk.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class e {
	public static String a(Context context, String pkg) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0)
				return "";
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray()))
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception ex) {
			return "";
		}
	}
}
