/*
 * Sends JavaScript runtime error messages to the crash reporter at most once per distinct message
 * while the process runs. Each message is hashed to an uppercase hex MD5 string and kept in a
 * static set, so a repeated message is only logged and dropped.
 */
package com.utils;

import crash.CrashReporter;

import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * <pre>
 *     desc   : JS 运行时异常捕获，用于上报至bugly
 * </pre>
 */
public class BuglyExceptionHandler {

    private static final String TAG="BuglyExceptionHandler";

    // 本次启动已上报过的错误信息的 MD5，用于去重
    private static Set<String> msgMd5HashSet=new HashSet<>();

    //上报bugly，js运行异常
    public static void postJSException(String toastStr) {
        if(TextUtils.isEmpty(toastStr)){
            return;
        }
        try {
            String md5=stringToMD5(toastStr);
            // The set lives only in memory and only grows, so dedup resets on every process start.
            if(msgMd5HashSet.contains(md5)) {
                Log.d(TAG,"该错误信息本次启动已发送过，不再重复发送！");
                return;
            }
            msgMd5HashSet.add(md5);
            Log.e("jsruntime", toastStr);
            Throwable throwable = new Throwable(toastStr);
            CrashReporter.postThrowable(throwable);
        }catch (Exception e){
            // A failure while hashing or reporting is itself posted as the throwable.
            CrashReporter.postThrowable(e);
        }
    }

    private static String stringToMD5(String str) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("md5").digest(str.getBytes());
        } catch (NoSuchAlgorithmException e){
            throw new RuntimeException("没有这个md5算法！");
        }
        if (hash == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b&0xFF maps the signed byte to 0..255, so byte -1 prints as "FF". Two digits per
            // byte turn the 16-byte digest into 32 characters.
            hex.append(String.format("%02X",b&0xFF));
        }
        return hex.toString();
    }
}
