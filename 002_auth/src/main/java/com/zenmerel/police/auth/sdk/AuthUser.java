/*
 * A plain mutable holder for one user's profile fields. Each setter stores its argument and each
 * getter returns it, with no validation, conversion or copying. A caller creates an empty object
 * and fills it field by field.
 */
package com.zenmerel.police.auth.sdk;

/**
 * 用户信息，由认证结果中的用户转换而来
 */
public class AuthUser {
    private String userName;
    private String realName;
    private String orgId;
    private String orgName;
    private String phoneNum;
    private String workPhone;
    private String email;
    /**
     * An int, so an unset age reads as 0 rather than null.
     */
    private int age;
    private String birthdate;
    private String code;
    private String policeTypeId;
    private String policeTypeName;
    private String userNum;
    private String token;
    /**
     * Like age, an unset orderId reads as 0, so 0 cannot be told apart from a missing value.
     */
    private int orderId;
    private String profilePhoto;
    private String sysTypeId;

    /**
     * Leaves every String field null and both int fields 0 until the setters fill them.
     */
    public AuthUser() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPoliceTypeId() {
        return policeTypeId;
    }

    public void setPoliceTypeId(String policeTypeId) {
        this.policeTypeId = policeTypeId;
    }

    public String getPoliceTypeName() {
        return policeTypeName;
    }

    public void setPoliceTypeName(String policeTypeName) {
        this.policeTypeName = policeTypeName;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public String getToken() {
        return token;
    }

    /**
     * Stores the token string as given; no format or length is checked.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getSysTypeId() {
        return sysTypeId;
    }

    public void setSysTypeId(String sysTypeId) {
        this.sysTypeId = sysTypeId;
    }
}
