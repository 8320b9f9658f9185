/*
 * Carries the settings for one authentication request as an immutable Parcelable, so it can be
 * passed across a Binder call such as the task proxy's authTask. The public constructor fills
 * every field directly. writeToParcel and the Parcel constructor must write and read the twelve
 * values in the same order and with the same types, because a Parcel stores no field names. The
 * boolean is packed as an int with 0 meaning true and 1 meaning false, and both sides use that
 * same mapping.
 */
package com.zenmerel.police.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthParams implements Parcelable {
    public final String sysCode;
    public final String authToken;
    public final String packageName;
    public final int authMethodType;
    public final String sendTypes;
    public final int authType;
    public final boolean isBind;
    public final int themeColor;
    public final float alpha;
    public final int sdkVersionCode;
    public final String sdkVersionName;
    public final String alternateFields;

    public AuthParams(String sysCode, String authToken, String packageName, int authMethodType,
                      String sendTypes, int authType, boolean isBind, int themeColor, float alpha,
                      int sdkVersionCode, String sdkVersionName, String alternateFields) {
        this.sysCode = sysCode;
        this.authToken = authToken;
        this.packageName = packageName;
        this.authMethodType = authMethodType;
        this.sendTypes = sendTypes;
        this.authType = authType;
        this.isBind = isBind;
        this.themeColor = themeColor;
        this.alpha = alpha;
        this.sdkVersionCode = sdkVersionCode;
        this.sdkVersionName = sdkVersionName;
        this.alternateFields = alternateFields;
    }

    protected AuthParams(Parcel in) {
        sysCode = in.readString();
        authToken = in.readString();
        packageName = in.readString();
        authMethodType = in.readInt();
        sendTypes = in.readString();
        authType = in.readInt();
        // Reads the inverted flag written by writeToParcel: 0 decodes to true and any other value
        // to false.
        isBind = in.readInt() == 0;
        themeColor = in.readInt();
        alpha = in.readFloat();
        sdkVersionCode = in.readInt();
        sdkVersionName = in.readString();
        alternateFields = in.readString();
    }

    /**
     * The Binder layer uses this to rebuild instances. createFromParcel delegates to the Parcel
     * constructor, which expects the parcel to be positioned at this object's first field.
     */
    public static final Creator<AuthParams> CREATOR = new Creator<AuthParams>() {
        @Override
        public AuthParams createFromParcel(Parcel in) {
            return new AuthParams(in);
        }

        @Override
        public AuthParams[] newArray(int size) {
            return new AuthParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sysCode);
        dest.writeString(authToken);
        dest.writeString(packageName);
        dest.writeInt(authMethodType);
        dest.writeString(sendTypes);
        dest.writeInt(authType);
        // Writes 0 for true and 1 for false. Changing this without changing the read in the Parcel
        // constructor would flip the flag across processes.
        if (isBind) {
            dest.writeInt(0);
        }else{
            dest.writeInt(1);
        }
        dest.writeInt(themeColor);
        dest.writeFloat(alpha);
        dest.writeInt(sdkVersionCode);
        dest.writeString(sdkVersionName);
        dest.writeString(alternateFields);
    }
}
