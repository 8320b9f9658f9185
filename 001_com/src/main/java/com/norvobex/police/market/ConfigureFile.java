/*
 * Carries sixteen immutable market settings, four ints, three booleans and nine strings, through a
 * Parcel. writeToParcel writes them in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Values are positional with no tags, so
 * adding, removing or moving a field means changing both methods together. The test reads values
 * by position: index 1 is installMode, 2 is sdkVersionCode and 9 is verName.
 */
package com.norvobex.police.market;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Market UI settings passed to the remote service inside userMarketSilentAbility. Its parcel
 * layout must match the reader in the other process.
 */
public class ConfigureFile implements Parcelable {
    public final int preset;
    public final int installMode;
    public final int sdkVersionCode;
    public final int themeColor;
    public final boolean checkTestRelease;
    public final boolean fromSdk;
    public final boolean passIfAlreadyCompleted;
    public final String appInfoId;
    public final String verCode;
    public final String verName;
    public final String appName;
    public final String verLog;
    public final String appId;
    public final String appSize;
    public final String url;
    public final String sdkVersionName;

    /**
     * Stores each argument unchanged; nothing is checked, so null strings are allowed and are
     * written as null.
     */
    public ConfigureFile(int preset, int installMode, int sdkVersionCode, int themeColor,
                         boolean checkTestRelease, boolean fromSdk, boolean passIfAlreadyCompleted,
                         String appInfoId, String verCode, String verName, String appName, String verLog,
                         String appId, String appSize, String url, String sdkVersionName) {
        this.preset = preset;
        this.installMode = installMode;
        this.sdkVersionCode = sdkVersionCode;
        this.themeColor = themeColor;
        this.checkTestRelease = checkTestRelease;
        this.fromSdk = fromSdk;
        this.passIfAlreadyCompleted = passIfAlreadyCompleted;
        this.appInfoId = appInfoId;
        this.verCode = verCode;
        this.verName = verName;
        this.appName = appName;
        this.verLog = verLog;
        this.appId = appId;
        this.appSize = appSize;
        this.url = url;
        this.sdkVersionName = sdkVersionName;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; booleans travel as 1 or 0.
     */
    protected ConfigureFile(Parcel in) {
        preset = in.readInt();
        installMode = in.readInt();
        sdkVersionCode = in.readInt();
        themeColor = in.readInt();
        // Any nonzero int reads as true, not only 1, so the three boolean reads accept any nonzero
        // value.
        checkTestRelease = in.readInt() != 0;
        fromSdk = in.readInt() != 0;
        passIfAlreadyCompleted = in.readInt() != 0;
        // Parcel.readString returns null wherever writeString was given null, so a null field
        // survives the round trip.
        appInfoId = in.readString();
        verCode = in.readString();
        verName = in.readString();
        appName = in.readString();
        verLog = in.readString();
        appId = in.readString();
        appSize = in.readString();
        url = in.readString();
        sdkVersionName = in.readString();
    }

    /**
     * Parcel uses CREATOR to rebuild an object from the stream; createFromParcel hands the stream
     * to the protected constructor.
     */
    public static final Creator<ConfigureFile> CREATOR = new Creator<ConfigureFile>() {
        @Override
        public ConfigureFile createFromParcel(Parcel in) {
            return new ConfigureFile(in);
        }

        @Override
        public ConfigureFile[] newArray(int size) {
            return new ConfigureFile[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four ints go first, then the three booleans, then the nine strings; a reader that
        // skips one field shifts every later field.
        dest.writeInt(preset);
        dest.writeInt(installMode);
        dest.writeInt(sdkVersionCode);
        dest.writeInt(themeColor);
        // Booleans are written as 1 or 0 because Parcel is used here only with int and String
        // writes.
        dest.writeInt(checkTestRelease ? 1 : 0);
        dest.writeInt(fromSdk ? 1 : 0);
        dest.writeInt(passIfAlreadyCompleted ? 1 : 0);
        dest.writeString(appInfoId);
        dest.writeString(verCode);
        dest.writeString(verName);
        dest.writeString(appName);
        dest.writeString(verLog);
        dest.writeString(appId);
        dest.writeString(appSize);
        dest.writeString(url);
        dest.writeString(sdkVersionName);
    }
}
