/*
 * Holds reader and app preferences as public fields that the database loads and saves, plus static
 * constants and the storage root path. storageDirectory is static and null until the application's
 * onCreate sets it.
 */
package com.sy.book3;

public class SySetting {
    public int bookCode;
    public int theme;
    public String categoryCode;
    public String userCategoryCode;

    public int fontSize;			//0 or positive number
    public int lineSpacing;			//0 or positive number
    public int background;		//hex color code
    public int foreground;			//hex color code
    public String fontName;		//font name
    public boolean globalPagination;
    public boolean mediaOverlay;
    public boolean autoStartPlaying;
    public boolean autoLoadNewChapter;
    public boolean highlightTextToVoice;
    public boolean tts;
    public int apptheme;
    public boolean allow3G;
    public int displayMode;
    public boolean doublePaged;
    public boolean lockRotation;

    public double brightness;

    public int transitionType;

    public static final int Version=101;
    /**
     * Compared as a number; getUserBaseCategoryValue parses it to 900000000.
     */
    public static final String UserBaseCategoryCode = "900000000";
    public static final String UserBaseCategoryName = "내 서재";

    public static String storageDirectory;
    public String deviceID;

    public static final String TAG = "SYAPP";

    public static String getStorageDirectory() {
        return storageDirectory;
    }

    public static void setStorageDirectory(String sd, String dn) {
        // For example, "/x" and "sybook" give "/x/sybook".
        storageDirectory = sd + "/" + dn;
    }


    public static int getUserBaseCategoryValue() {
        return Integer.parseInt(UserBaseCategoryCode);
    }

}
