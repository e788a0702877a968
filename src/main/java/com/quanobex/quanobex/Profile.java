package com.quanobex.quanobex;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Serializable so a whole profile can be stored or passed as a single value. Measurements are
 * plain floats that default to 0, with the unit chosen by cmUnit.
 */
public class Profile implements Serializable, Comparable<Profile> {

    private String id;
    private String firstName;
    private String lastName;
    private String sex;
    private String userId;
    private String dateRegistered;
    private String phone;
    private String address;
    private String city;
    private String state;
    private String postcode;
    private String country;

    private String email;
    private String photoUri;
    private String photoRef;
    /**
     * ease is only stored and returned here; no calculation in this class uses it.
     */
    private boolean ease;
    private float headCircumference;
    private float neckCircumference;
    private float abdomen;
    private float armCircumference;
    private float abdomenHeight;
    private float armLength;
    private float backLength;
    private float backWidth;
    private float bust;
    private float highBust;
    private float bustHeight;
    private float bustSpan;
    private float bodyHeight;
    private float crotch;
    private float crotchDepth;
    private float elbowLength;
    private float footLength;
    private float footWidth;
    private float hipHeight;
    private float hipWidth;
    private float hips;
    private float inseam;
    private float outseam;
    private float kneeCircumference;
    private float kneeLength;
    private float legLength;
    private float shoulderWidth;
    private float thigh;
    private float underarm;
    private float underBust;
    private float waistShirt;
    private float waistTrousers;
    private float wrist;
    /**
     * When true, the measurement fields are in centimetres.
     */
    private boolean cmUnit;

    /**
     * Leaves every field at its default: null strings, 0 measurements and false flags. A profile
     * built this way breaks hashCode until both names are set.
     */
    public Profile() {

    }

    public Profile(String firstName, String lastName) {
    }

    public boolean getCmUnit() {
        return cmUnit;
    }

    public void setCmUnit(boolean cmUnit) {
        this.cmUnit = cmUnit;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }


    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getState() {
        return state;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getPhotoRef() {
        return photoRef;
    }

    public boolean getEase() {
        return ease;
    }

    public float getHeadCircumference() {
        return headCircumference;
    }

    public float getNeckCircumference() {
        return neckCircumference;
    }

    public float getAbdomen() {
        return abdomen;
    }

    public float getArmCircumference() {
        return armCircumference;
    }

    public float getAbdomenHeight() {
        return abdomenHeight;
    }

    public float getArmLength() {
        return armLength;
    }

    public float getBackLength() {
        return backLength;
    }

    public float getBackWidth() {
        return backWidth;
    }

    public float getBust() {
        return bust;
    }

    public float getHighBust() {
        return highBust;
    }

    public float getBustHeight() {
        return bustHeight;
    }

    public float getBustSpan() {
        return bustSpan;
    }

    public float getBodyHeight() {
        return bodyHeight;
    }

    public float getCrotch() {
        return crotch;
    }

    public float getCrotchDepth() {
        return crotchDepth;
    }

    public float getElbowLength() {
        return elbowLength;
    }

    public float getFootLength() {
        return footLength;
    }

    public float getFootWidth() {
        return footWidth;
    }

    public float getHipHeight() {
        return hipHeight;
    }

    public float getHipWidth() {
        return hipWidth;
    }

    public float getHips() {
        return hips;
    }

    public float getInseam() {
        return inseam;
    }

    public float getOutseam() {
        return outseam;
    }

    public float getKneeCircumference() {
        return kneeCircumference;
    }

    public float getKneeLength() {
        return kneeLength;
    }

    public float getLegLength() {
        return legLength;
    }

    public float getShoulderWidth() {
        return shoulderWidth;
    }

    public float getThigh() {
        return thigh;
    }

    public float getUnderarm() {
        return underarm;
    }

    public float getUnderBust() {
        return underBust;
    }

    public float getWaistShirt() {
        return waistShirt;
    }

    public float getWaistTrousers() {
        return waistTrousers;
    }

    public float getWrist() {
        return wrist;
    }

    public String getUserId() {
        return userId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String text) {
        this.firstName = text;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }


    public void setSex(String text) {
        this.sex = text;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setState(String state) {this.state = state;}

    public void setPhotoUri(String uri) {
        this.photoUri = uri;
    }

    public void setPhotoRef(String photoRef) {
        this.photoRef = photoRef;
    }


    public void setEase(boolean ease) {
        this.ease = ease;
    }


    public void setAbdomen(float abdomen) {
        this.abdomen = abdomen;
    }

    public void setAbdomenHeight(float abdomenHeight) {
        this.abdomenHeight = abdomenHeight;
    }

    public void setArmCircumference(float armCircumference) {

        this.armCircumference = armCircumference;

    }

    public void setArmLength(float armLength) {
        this.armLength = armLength;
    }

    public void setBackLength(float backLength) {
        this.backLength = backLength;
    }

    public void setBackWidth(float backWidth) {
        this.backWidth = backWidth;
    }

    public void setBust(float bust) {
        this.bust = bust;
    }

    public void setHighBust(float highBust) {
        this.highBust = highBust;
    }




    public void setBodyHeight(float bodyHeight) {
        this.bodyHeight = bodyHeight;
    }

    public void setBustHeight(float bustHeight) {
        this.bustHeight = bustHeight;
    }

    public void setBustSpan(float bustSpan) {
        this.bustSpan = bustSpan;
    }

    public void setCrotch(float crotch) {
        this.crotch = crotch;
    }

    public void setCrotchDepth(float crotchDepth) {
        this.crotchDepth = crotchDepth;
    }

    public void setElbowLength(float elbowLength) {
        this.elbowLength = elbowLength;
    }

    public void setFootLength(float footLength) {
        this.footLength = footLength;
    }

    public void setHeadCircumference(float headCircumference) {
        this.headCircumference = headCircumference;
    }




    public void setHipHeight(float hipHeight) {
        this.hipHeight = hipHeight;
    }

    public void setFootWidth(float mFootWidth) {
        this.footWidth = mFootWidth;
    }

    public void setHipWidth(float hipWidth) {
        this.hipWidth = hipWidth;
    }

    public void setHips(float hips) {
        this.hips = hips;
    }

    public void setKneeCircumference(float kneeCircumference) {
        this.kneeCircumference = kneeCircumference;
    }

    public void setInseam(float inseam) {
        this.inseam = inseam;
    }

    public void setOutseam(float outseam) {
        this.outseam = outseam;
    }

    public void setKneeLength(float kneeLength) {
        this.kneeLength = kneeLength;
    }

    public void setLegLength(float legLength) {
        this.legLength = legLength;
    }

    public void setNeckCircumference(float neckCircumference) {
        this.neckCircumference = neckCircumference;
    }

    public void setShoulderWidth(float shoulderWidth) {
        this.shoulderWidth = shoulderWidth;
    }

    public void setThigh(float thigh) {
        this.thigh = thigh;
    }

    public void setUnderarm(float underarm) {
        this.underarm = underarm;
    }

    public void setUnderBust(float underBust) {
        this.underBust = underBust;
    }


    public void setWaistShirt(float waistShirt) {
        this.waistShirt = waistShirt;
    }

    public void setWaistTrousers(float waistTrousers) {
        this.waistTrousers = waistTrousers;
    }


    public void setWrist(float wrist) {
        this.wrist = wrist;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Requires non-null firstName and lastName, otherwise it throws NullPointerException. The
     * result is 31 * first + last, so swapping the two names usually changes the hash.
     */
    @Override
    public int hashCode() {
        int result = 31 * this.firstName.hashCode();


        result += this.lastName.hashCode();

        return result;
    }

    /**
     * Sorts case-insensitively by first name then last name joined with no separator. Example:
     * "Ann"+"Lee" gives "annlee" and "Anne"+"Ton" gives "anneton". At index 3, 'l' > 'e', so Ann
     * Lee sorts after Anne Ton.
     */
    @Override
    public int compareTo(@NonNull Profile profile) {
        // A null name is joined as the text "null" here rather than throwing.
        String otherProfile = profile.firstName + profile.lastName;
        String thisProfile = this.firstName + this.lastName;

        // toLowerCase() uses the default locale, so the order can change with the device language.
        otherProfile = otherProfile.toLowerCase();
        thisProfile = thisProfile.toLowerCase();

        return thisProfile.compareTo(otherProfile);
    }

    public String getDateRegistered() {
        return dateRegistered;
    }

    public void setDateRegistered(String dateRegistered) {
        this.dateRegistered = dateRegistered;
    }
}
