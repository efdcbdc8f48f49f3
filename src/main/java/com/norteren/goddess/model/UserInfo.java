/*
 * Keeps the current user's account fields in memory and mirrors them in the UserPreferences
 * obtained through JKControllers. The constructor loads every field from those preferences. Each
 * setter writes the new value both to its field and back to preferences, so memory and storage
 * stay in step. clear resets through the same setters, restoring the guest defaults in both
 * places.
 */
package com.norteren.goddess.model;

import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.UserPreferences;

/**
 * 用户账号信息实现类
 */
public class UserInfo {

    // 用户的即刻PID
    private String mJikePid = "";

    // 用户的ID
    private String mUserId = "";

    // 用户名
    private String mUserName = "guest";

    // 用户密码
    private String mPassWord = "";

    // 用户昵称
    private String mNickName = "";

    // 用户来源
    private String mSource = "";

    /**
     * The field initializers are replaced at once by the preference values read in initialUser, so
     * the setting controller must be available before a UserInfo is built.
     */
    public UserInfo() {
        initialUser();
    }

    public String getJikePid() {
        return mJikePid;
    }

    public void setJikePid( String jikePid ) {
        mJikePid = jikePid;
        // Writes through to preferences on every call, so the value survives a fresh UserInfo
        // being built later.
        JKControllers.getSettingController().getUserPreferences().setUserPid( jikePid );
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId( String userId ) {
        mUserId = userId;
        JKControllers.getSettingController().getUserPreferences().setUserId( userId );
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName( String userName ) {
        mUserName = userName;
        JKControllers.getSettingController().getUserPreferences().setUserName( userName );
    }

    public String getPassWord() {
        return mPassWord;
    }

    public void setPassWord( String passWord ) {
        mPassWord = passWord;
        JKControllers.getSettingController().getUserPreferences().setPassword( passWord );
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName( String nickName ) {
        mNickName = nickName;
        JKControllers.getSettingController().getUserPreferences().setNickName( nickName );
    }

    public String getSource() {
        return mSource;
    }

    public void setSource( String source ) {
        mSource = source;
        JKControllers.getSettingController().getUserPreferences().setSource( source );
    }

    /**
     * Goes through every setter so that each reset value is also written to preferences; the user
     * name returns to "guest" and the other fields to empty strings.
     */
    public void clear() {
        setJikePid( "" );
        setUserId( "" );
        setUserName( "guest" );
        setPassWord( "" );
        setNickName( "" );
        setSource( "" );
    }

    /**
     * Copies each value from preferences without checking it, so whatever the preferences return,
     * including null, becomes the in-memory value.
     */
    private void initialUser() {
        UserPreferences prefs = JKControllers.getSettingController().getUserPreferences();
        mJikePid = prefs.getUserPid();
        mUserId = prefs.getUserId();
        mUserName = prefs.getUserName();
        mPassWord = prefs.getPassword();
        mNickName = prefs.getNickName();
        mSource = prefs.getSource();
    }

    @Override
    public String toString() {
        String userInformation = "UserName = " + mUserName + " , NickName = " + mNickName;
        return userInformation;
    }

}
