// Stand-in for the Tencent IM SDK (V2TIM): offline push settings of a message (kept, not pushed).
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    String title;
    String desc;
    String ext;
    String iOSSound;
    String androidHuaWeiCategory;
    String harmonyCategory;
    String androidHonorImportance;
    String androidXiaoMiChannelID;
    String androidOPPOChannelID;
    String androidVIVOCategory;
    String androidFCMChannelID;
    String androidHuaWeiImage;
    String androidHonorImage;
    String vendorParams;
    int iOSPushType;
    boolean ignoreIOSBadge;
    int androidOPPONotifyLevel;
    int androidMeizuNotifyType;

    public V2TIMOfflinePushInfo() {}

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public String getIOSSound() { return iOSSound; }
    public void setIOSSound(String iOSSound) { this.iOSSound = iOSSound; }
    public String getAndroidHuaWeiCategory() { return androidHuaWeiCategory; }
    public void setAndroidHuaWeiCategory(String androidHuaWeiCategory) { this.androidHuaWeiCategory = androidHuaWeiCategory; }
    public String getHarmonyCategory() { return harmonyCategory; }
    public void setHarmonyCategory(String harmonyCategory) { this.harmonyCategory = harmonyCategory; }
    public String getAndroidHonorImportance() { return androidHonorImportance; }
    public void setAndroidHonorImportance(String androidHonorImportance) { this.androidHonorImportance = androidHonorImportance; }
    public String getAndroidXiaoMiChannelID() { return androidXiaoMiChannelID; }
    public void setAndroidXiaoMiChannelID(String androidXiaoMiChannelID) { this.androidXiaoMiChannelID = androidXiaoMiChannelID; }
    public String getAndroidOPPOChannelID() { return androidOPPOChannelID; }
    public void setAndroidOPPOChannelID(String androidOPPOChannelID) { this.androidOPPOChannelID = androidOPPOChannelID; }
    public String getAndroidVIVOCategory() { return androidVIVOCategory; }
    public void setAndroidVIVOCategory(String androidVIVOCategory) { this.androidVIVOCategory = androidVIVOCategory; }
    public String getAndroidFCMChannelID() { return androidFCMChannelID; }
    public void setAndroidFCMChannelID(String androidFCMChannelID) { this.androidFCMChannelID = androidFCMChannelID; }
    public String getAndroidHuaWeiImage() { return androidHuaWeiImage; }
    public void setAndroidHuaWeiImage(String androidHuaWeiImage) { this.androidHuaWeiImage = androidHuaWeiImage; }
    public String getAndroidHonorImage() { return androidHonorImage; }
    public void setAndroidHonorImage(String androidHonorImage) { this.androidHonorImage = androidHonorImage; }
    public String getVendorParams() { return vendorParams; }
    public void setVendorParams(String vendorParams) { this.vendorParams = vendorParams; }
    public void setIOSPushType(int type) { iOSPushType = type; }
    public void setIgnoreIOSBadge(boolean ignore) { ignoreIOSBadge = ignore; }
    public void setAndroidOPPONotifyLevel(int level) { androidOPPONotifyLevel = level; }
    public void setAndroidMeizuNotifyType(int type) { androidMeizuNotifyType = type; }
}
