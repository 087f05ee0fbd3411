/*
 * Holds one permission name with a state that starts as DENIED and changes only through setState;
 * isGranted is true only for GRANTED, not DENIED or DENIED_FOREVER.
 */
package com.sy.book3;

import android.Manifest;
import android.content.pm.PackageManager;

class SkyPermission {
    public static final int DENIED = 1;
    public static final int DENIED_FOREVER = 2;
    public static final int GRANTED = 0; 

   
    
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
	public static final int REQUEST_CODE = 2099;
    
    int state = DENIED;
    String permission;
    
    public SkyPermission(String permission) {
    	this.permission = permission;
    }
    
    public void setState(int state) {
    	this.state = state;
    }
    
    public boolean isGranted() {
    	return (state == SkyPermission.GRANTED);
    }
    
    public boolean isWriteSettingsPermission() {
    	
    	// Matches case-insensitively; a null permission name makes this throw.
    	if(permission.equalsIgnoreCase(Manifest.permission.WRITE_SETTINGS)) return true;
    	else return false;
    	
    }
}
