package com.zenreria.codecompiler.socchotadataentry.Model_Class;

/**
 * A person's record, stored under USER/&lt;nid&gt;; nid is the ID number entered on Home.
 */
public class USER {

    private String name, fatherName, motherName, mobile, district, upazila, address, nid;

    public USER() {
    }

    public USER(String name, String fatherName, String motherName, String mobile, String district, String upazila, String address, String nid) {
        this.name = name;
        this.fatherName = fatherName;
        this.motherName = motherName;
        this.mobile = mobile;
        this.district = district;
        this.upazila = upazila;
        this.address = address;
        this.nid = nid;
    }
}
