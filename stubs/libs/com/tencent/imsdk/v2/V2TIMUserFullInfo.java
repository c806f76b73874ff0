// Stand-in for the Tencent IM SDK (V2TIM): a user's profile.
package com.tencent.imsdk.v2;

import java.util.Map;

public class V2TIMUserFullInfo {
    public static final int V2TIM_GENDER_UNKNOWN = 0;
    public static final int V2TIM_GENDER_MALE = 1;
    public static final int V2TIM_GENDER_FEMALE = 2;
    public static final int V2TIM_FRIEND_ALLOW_ANY = 0;
    public static final int V2TIM_FRIEND_NEED_CONFIRM = 1;
    public static final int V2TIM_FRIEND_DENY_ANY = 2;

    String userID;
    String nickName;
    String faceUrl;
    String selfSignature;
    int gender;
    int allowType;
    Map<String, byte[]> customInfo;

    public V2TIMUserFullInfo() {}

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }

    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }

    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }

    public String getSelfSignature() { return selfSignature; }
    public void setSelfSignature(String selfSignature) { this.selfSignature = selfSignature; }

    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }

    public int getAllowType() { return allowType; }
    public void setAllowType(int allowType) { this.allowType = allowType; }

    public Map<String, byte[]> getCustomInfo() { return customInfo; }
    public void setCustomInfo(Map<String, byte[]> customInfo) { this.customInfo = customInfo; }
}
