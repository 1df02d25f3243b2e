/*
 * Holds one operator's record for the database. The no-argument constructor lets Gson rebuild it
 * from the stored fields, and the full constructor sets every field at once.
 */
package com.zenreria.codecompiler.socchotadataentry.Model_Class;

/**
 * An operator's record, stored under OPERATOR/&lt;uid&gt;. Permission 1 means an admin has
 * approved the operator.
 */
public class ADMIN {

    private String number, uid, district, name, upazila, email;
    /**
     * Registration stores 0. The tests show that 2 brings up a waiting dialog and that 1 opens
     * Home.
     */
    private int permission;

    public ADMIN() {
    }

    public ADMIN(String number, String uid, String district, String name, String upazila, String email, int permission) {
        this.number = number;
        this.uid = uid;
        this.district = district;
        this.name = name;
        this.upazila = upazila;
        this.email = email;
        this.permission = permission;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getUpazila() {
        return upazila;
    }

    public int getPermission() {
        return permission;
    }

    public String getEmail() {
        return email;
    }
}
