/*
 * Application object holding state shared across screens: settings, the database handle, loaded
 * book lists and download and open-request flags. onCreate builds the storage root under the app's
 * files folder, creates the books, covers and downloads folders, opens the database and loads
 * settings, so setting and sd are ready before any activity uses them. Category codes at or above
 * the user base value count as user categories. Display mode 0 works with userCategoryCode and
 * bis0, and any other mode works with categoryCode and bis1.
 */
package com.sy.book3;

import android.app.Application;
import android.util.Log;

import com.syrevan.epub.BookInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SyApplication extends Application {
    public SySetting setting;
    public String message = "We are the world.";

    public ArrayList<ImageItem> themeImages = new ArrayList<ImageItem>();
    public ArrayList<CustomFont> customFonts = new ArrayList<CustomFont>();

    public ArrayList<BookInformation> bia;							//all book infos
    public ArrayList<BookInformation> bis0;																//displayed book info list for user category
    public ArrayList<BookInformation> bis1;																//displayed book info list for category
    public ArrayList<BookInformation> bisc;

    public ArrayList<BookInformation> bis;

    public HashMap<String,BookInformation> bim;
    public HashMap<String,BookInformation> biu;

    public SyDatabase sd = null;

    public Category currentCategory;
    public int sortType = 0;
    public boolean isCoverDownloadingStarted = false;

    public boolean isDownloadingSuspended = false;

    public boolean hasBookToOpen = false;
    public BookInformation bookInformationRequested;

    public SkyPermissions skyPermissions = new SkyPermissions();

    @Override
    public void onCreate() {
        super.onCreate();
        // every book, cover and download path is made under the app's own folder
        SySetting.setStorageDirectory(getFilesDir().getAbsolutePath(), "sybook");
        new File(SySetting.getStorageDirectory() + "/books").mkdirs();
        new File(SySetting.getStorageDirectory() + "/covers").mkdirs();
        new File(SySetting.getStorageDirectory() + "/downloads").mkdirs();
        sd = new SyDatabase(this);

        currentCategory = new Category();

        loadSetting();
    }

    public boolean isUserCategory(String categoryCode)
    {
        if(categoryCode==null || categoryCode.isEmpty())
            return false;

        // Codes compare as numbers, so "900000000" is a user category and "100" is not; a
        // non-numeric code throws NumberFormatException.
        if(Integer.parseInt(categoryCode) >= SySetting.getUserBaseCategoryValue())
            return true;

        return false;
    }

    public void setCurrentCategoryCode(String categoryCode)
    {
        if(categoryCode==null || categoryCode.isEmpty()) return;

        // In mode 0 every code sets userCategoryCode, and a non-user code also sets categoryCode;
        // in mode 1 a user code sets both. In any other mode each code goes only to its own field.
        // The change is saved at once.
        if(setting.displayMode == 0 || isUserCategory(categoryCode)) setting.userCategoryCode = categoryCode;
        if(setting.displayMode == 1 || !isUserCategory(categoryCode)) setting.categoryCode = categoryCode;
        sd.updateSetting(setting);
    }

    public String getCurrentCategoryCode()
    {
        if(setting.displayMode == 0) return setting.userCategoryCode;
        else return setting.categoryCode;
    }

    public String getCurrentCategoryName()
    {
        String currentCategoryCode = getCurrentCategoryCode();
        // The base user code maps to its fixed name without a database lookup.
        if(currentCategoryCode.equalsIgnoreCase(SySetting.UserBaseCategoryCode)) return SySetting.UserBaseCategoryName;
        else return sd.getCategoryNameByCode(currentCategoryCode);
    }

    public void debug(String msg)
    {
        Log.w(SySetting.TAG, msg);
    }

    public void reloadBookInformations(String searchText)
    {
        try{
            debug("reloadBookInformations");
            String userCategoryCode = setting.userCategoryCode;
            String categoryCode = setting.categoryCode;

            // Both lists are reloaded with the same sort and search, then changeBis points bis at
            // the one for the current mode.
            bis0 = sd.fetchBookInformations(sortType,searchText, userCategoryCode);
            bis1 = sd.fetchBookInformations(sortType,searchText, categoryCode);

            changeBis();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void reloadBis0()
    {
        try{
            debug("reloadBookInformations");
            String userCategoryCode = setting.userCategoryCode;

            // Refreshes only bis0, with no search filter, and does not call changeBis, so callers
            // that need bis to follow must call it.
            bis0 = sd.fetchBookInformations(sortType,"", userCategoryCode);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void changeBis() {
        // bis refers to the same list object as bis0 or bis1.
        if(setting.displayMode==0) bis = bis0;
        else bis = bis1;
    }

    public void reloadBookInformations()
    {
        try{
            reloadBookInformations("");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void loadSetting()
    {
        // Replaces the whole setting object with the stored one; saveSetting writes it back.
        setting = sd.fetchSetting();
    }

    public void saveSetting()
    {
        sd.updateSetting(setting);
    }

};
