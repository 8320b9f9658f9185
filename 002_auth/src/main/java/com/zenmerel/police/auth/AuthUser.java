/*
 * Holds the profile of an authenticated user as an immutable Parcelable, delivered to callers
 * through the asynchronous auth callback. Values are set once, either from the seventeen-argument
 * constructor or from a Parcel, and are exposed both as public final fields and through plain
 * getters. The Parcel constructor and writeToParcel form a pair: seventeen values, fifteen strings
 * and two ints, must be read in exactly the order they are written. A Parcel is position-based, so
 * a mismatch shifts every later field. Adding a field means adding it at the same position in both
 * methods.
 */
package com.zenmerel.police.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthUser implements Parcelable {
    public final String userName;
    public final String realName;
    public final String orgId;
    public final String orgName;
    public final String phoneNum;
    public final String workPhone;
    public final String email;
    public final int age;
    public final String birthdate;
    public final String code;
    public final String policeTypeId;
    public final String policeTypeName;
    public final String userNum;
    public final String token;
    public final int orderId;
    public final String profilePhoto;
    public final String sysTypeId;

    public AuthUser(String userName, String realName, String orgId, String orgName, String phoneNum, String workPhone, String email, int age, String birthdate, String code, String policeTypeId, String policeTypeName, String userNum, String token, int orderId, String profilePhoto, String sysTypeId) {
        this.userName = userName;
        this.realName = realName;
        this.orgId = orgId;
        this.orgName = orgName;
        this.phoneNum = phoneNum;
        this.workPhone = workPhone;
        this.email = email;
        this.age = age;
        this.birthdate = birthdate;
        this.code = code;
        this.policeTypeId = policeTypeId;
        this.policeTypeName = policeTypeName;
        this.userNum = userNum;
        this.token = token;
        this.orderId = orderId;
        this.profilePhoto = profilePhoto;
        this.sysTypeId = sysTypeId;
    }

    /**
     * Reads age and orderId as ints between the strings, at the same positions where writeToParcel
     * puts them. Strings written as null come back as null.
     */
    protected AuthUser(Parcel in) {
        userName = in.readString();
        realName = in.readString();
        orgId = in.readString();
        orgName = in.readString();
        phoneNum = in.readString();
        workPhone = in.readString();
        email = in.readString();
        age = in.readInt();
        birthdate = in.readString();
        code = in.readString();
        policeTypeId = in.readString();
        policeTypeName = in.readString();
        userNum = in.readString();
        token = in.readString();
        orderId = in.readInt();
        profilePhoto = in.readString();
        sysTypeId = in.readString();
    }

    /**
     * The callback stub calls createFromParcel only after reading a non-zero presence marker, so
     * at that point the parcel must be positioned at userName.
     */
    public static final Creator<AuthUser> CREATOR = new Creator<AuthUser>() {
        @Override
        public AuthUser createFromParcel(Parcel in) {
            return new AuthUser(in);
        }

        @Override
        public AuthUser[] newArray(int size) {
            return new AuthUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored, so the layout is the same whether or not the object is a return value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(realName);
        dest.writeString(orgId);
        dest.writeString(orgName);
        dest.writeString(phoneNum);
        dest.writeString(workPhone);
        dest.writeString(email);
        dest.writeInt(age);
        dest.writeString(birthdate);
        dest.writeString(code);
        dest.writeString(policeTypeId);
        dest.writeString(policeTypeName);
        dest.writeString(userNum);
        dest.writeString(token);
        dest.writeInt(orderId);
        dest.writeString(profilePhoto);
        dest.writeString(sysTypeId);
    }

    /**
     * Each getter returns the matching public final field as is, with no copying or defaults.
     */
    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public String getEmail() {
        return email;
    }

    public int getAge() {
        return age;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getCode() {
        return code;
    }

    public String getPoliceTypeId() {
        return policeTypeId;
    }

    public String getPoliceTypeName() {
        return policeTypeName;
    }

    public String getUserNum() {
        return userNum;
    }

    public String getToken() {
        return token;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getSysTypeId() {
        return sysTypeId;
    }
}
