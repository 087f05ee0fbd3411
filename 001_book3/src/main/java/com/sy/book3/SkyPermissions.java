package com.sy.book3;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * The permissions the app asks for. checkPermissions records each one's grant, requestPermissions
 * asks for those not granted with SkyPermission.REQUEST_CODE, which MainActivity's
 * onRequestPermissionsResult answers. WRITE_SETTINGS is granted through a settings screen, so it is
 * not requested here.
 */
public class SkyPermissions {
	ArrayList<SkyPermission> permissions = new ArrayList<SkyPermission>();

	public void add(SkyPermission permission) {
		permissions.add(permission);
	}

	public SkyPermission get(String permission) {
		for (SkyPermission p : permissions) {
			// The first entry with that name wins. The result is null when none matches.
			if (p.permission.equals(permission)) return p;
		}
		return null;
	}

	public void checkPermissions(Activity activity) {
		for (SkyPermission p : permissions) {
			// Only grants are recorded. A permission that is not granted keeps whatever state it
			// had.
			if (activity.checkSelfPermission(p.permission) == PackageManager.PERMISSION_GRANTED) p.setState(SkyPermission.GRANTED);
		}
	}

	public boolean isAllGranted() {
		for (SkyPermission p : permissions) {
			if (!p.isGranted()) return false;
		}
		return true;
	}

	public void requestPermissions(Activity activity) {
		ArrayList<String> names = new ArrayList<String>();
		for (SkyPermission p : permissions) {
			// Each name is asked for once even if added twice. WRITE_SETTINGS entries are skipped.
			if (!p.isGranted() && !p.isWriteSettingsPermission() && !names.contains(p.permission)) names.add(p.permission);
		}
		// Nothing is requested when every permission is granted, so no result callback follows.
		if (!names.isEmpty()) activity.requestPermissions(names.toArray(new String[0]), SkyPermission.REQUEST_CODE);
	}
}
