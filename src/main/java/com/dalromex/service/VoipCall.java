/*
 * Holds the details of one VoIP call (ids, caller name and profile bytes, target package and
 * activity, state, direction and three display flags) so it can travel through an Android Parcel.
 * writeToParcel and the Parcel constructor are a pair that must handle fields in exactly the same
 * order, because a Parcel stores no field names. CREATOR rebuilds instances through that
 * constructor. Setters fill an instance before it is written, and getters read it back after it is
 * rebuilt.
 */
package com.dalromex.service;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class VoipCall implements Parcelable {

    private String callId;
    private String msgId;
    private int voipCallType;
    private String userName;
    private byte[] userProfile;
    private String packageName;
    private String activityName;
    private int voipCallState;
    private int direction;
    /**
     * The three flags default to banner shown, not a conference, and voice answer supported. These
     * defaults only survive on instances made with the empty constructor, since the Parcel
     * constructor overwrites all three.
     */
    private boolean showBannerForIncomingCall = true;
    private boolean isConferenceCall = false;
    private boolean isVoiceAnswerSupported = true;

    /**
     * Leaves every string and userProfile null until the setters run.
     */
    public VoipCall() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them. Moving, adding or dropping one
     * read without the matching write shifts every later value into the wrong field.
     */
    public VoipCall(Parcel in) {
        callId = in.readString();
        msgId = in.readString();
        voipCallType = in.readInt();
        userName = in.readString();
        // The profile blob is only read on API 33 and above, mirroring the check in writeToParcel.
        // Below that no blob is in the stream and userProfile stays null.
        if (Build.VERSION.SDK_INT >= 33) {
            userProfile = in.readBlob();
        }
        packageName = in.readString();
        activityName = in.readString();
        voipCallState = in.readInt();
        direction = in.readInt();
        // Each flag arrives as one byte, and any nonzero byte counts as true.
        showBannerForIncomingCall = in.readByte() != 0;
        isConferenceCall = in.readByte() != 0;
        isVoiceAnswerSupported = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild single objects and arrays from a Parcel by delegating to the Parcel
     * constructor.
     */
    public static final Creator<VoipCall> CREATOR = new Creator<VoipCall>() {
        @Override
        public VoipCall createFromParcel(Parcel in) {
            return new VoipCall(in);
        }

        @Override
        public VoipCall[] newArray(int size) {
            return new VoipCall[size];
        }
    };

    public String getActivityName() {
        return activityName;
    }

    public String getCallId() {
        return callId;
    }

    public int getDirection() {
        return direction;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show up in this object.
     */
    public byte[] getUserProfile() {
        return userProfile;
    }

    public int getVoipCallState() {
        return voipCallState;
    }

    public int getVoipCallType() {
        return voipCallType;
    }

    public boolean isConferenceCall() {
        return isConferenceCall;
    }

    public boolean isShowBannerForIncomingCall() {
        return showBannerForIncomingCall;
    }

    public boolean isVoiceAnswerSupported() {
        return isVoiceAnswerSupported;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setConferenceCall(boolean conferenceCall) {
        isConferenceCall = conferenceCall;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setShowBannerForIncomingCall(boolean showBannerForIncomingCall) {
        this.showBannerForIncomingCall = showBannerForIncomingCall;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setUserProfile(byte[] userProfile) {
        this.userProfile = userProfile;
    }

    public void setVoiceAnswerSupported(boolean voiceAnswerSupported) {
        isVoiceAnswerSupported = voiceAnswerSupported;
    }

    public void setVoipCallState(int voipCallState) {
        this.voipCallState = voipCallState;
    }

    public void setVoipCallType(int voipCallType) {
        this.voipCallType = voipCallType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callId);
        dest.writeString(msgId);
        dest.writeInt(voipCallType);
        dest.writeString(userName);
        // The profile bytes are written only on API 33 and above. On older versions the field is
        // skipped, so the reading side gets null.
        if (Build.VERSION.SDK_INT >= 33) {
            dest.writeBlob(userProfile);
        }
        dest.writeString(packageName);
        dest.writeString(activityName);
        dest.writeInt(voipCallState);
        dest.writeInt(direction);
        // Flags are written as 1 for true and 0 for false, which the Parcel constructor reverses
        // with a nonzero test.
        dest.writeByte((byte) (showBannerForIncomingCall ? 1 : 0));
        dest.writeByte((byte) (isConferenceCall ? 1 : 0));
        dest.writeByte((byte) (isVoiceAnswerSupported ? 1 : 0));
    }
}
