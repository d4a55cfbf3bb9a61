/*
 * Static helpers for the game shell. They keep a go-back flag that JS sets, read and cache the
 * game ID from the app's manifest meta-data, check whether a class can be loaded by name, and
 * forward a share request whose image list arrives as a JSON array string.
 */
package com.utils;

import share.ShareHelper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.common.AppContextProvider;
import com.common.common.UserApp;

import java.util.Arrays;

import org.json.JSONArray;

public class GameCommonUtils {

    private static final String TAG = "CommonUtils";

    public static boolean isGoBack = true;

    public static String GameID = "";

    public static void appGoBack(int n) {
        System.out.printf("JS appGoBack %d\r\n", n);
        // Any positive n turns the flag on, while zero or a negative value turns it off.
        isGoBack = n>0;
    }

    // 从 manifest 的 meta-data 中读取 gameID，读取后缓存
    public static String getGameID() {
        // The cache only takes effect once a non-empty ID has been stored. An empty result means
        // the manifest is read again on the next call.
        if (!TextUtils.isEmpty(GameID)) {
            return GameID;
        }
        Context context = AppContextProvider.getInstance().getContext();
        if (context == null) {
            // Used only when the provider has no context. If both are null, nothing is read and
            // the cached value is returned.
            context = UserApp.curApp().getMainAct();
        }
        if (context != null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String gid = "";
                BaseBundle metaData = applicationInfo.metaData != null ? applicationInfo.metaData : new Bundle();
                if (metaData.get("gameID") instanceof Integer) {
                    // Appending the int to "" gives its decimal text, so 1234 becomes "1234". The
                    // string lookup below runs only while gid is still empty.
                    gid = gid + metaData.getInt("gameID");
                }
                if (TextUtils.isEmpty(gid)) {
                    gid = metaData.getString("gameID", "");
                }
                GameID=gid;
                Log.d(TAG, "GameID : " + gid);
                if(TextUtils.isEmpty(gid)){
                    Log.e(TAG,"GameID 读取为空！");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "getGameID context is null! ");
        }
        return GameID;
    }




    public static boolean hasClass(String className){
        boolean exit = true;
        try {
            //本类的ClassLoader
            Class.forName(className);
        } catch (ClassNotFoundException ex) {
            try {
                //当前线程ClassLoader
                Thread.currentThread().getContextClassLoader().loadClass(className);
            } catch (ClassNotFoundException ex2) {
                exit = false;
            }
        }
        return exit;
    }


    public static void shareApp(int id,String title,String desc,String url,String imgListStr,int type){
        try {
            // imgListStr must be a JSON array of strings, so "[\"a.png\",\"b.png\"]" yields
            // {"a.png","b.png"}. A parse error or a share failure is printed and the share is
            // skipped.
            JSONArray jsonArray = new JSONArray(imgListStr);
            String[] list = new String[jsonArray.length()];
            for (int i = 0; i < list.length; i++) {
                list[i] = jsonArray.getString(i);
            }
            System.out.printf("shareApp %s %s %s %s \r\n", title, desc, url, Arrays.toString(list));

            ShareHelper.share(id,title,desc,url,list);
        }catch (Exception e){
            System.out.println(e);
        }
    }



}
