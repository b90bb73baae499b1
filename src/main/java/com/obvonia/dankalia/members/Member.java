package com.obvonia.dankalia.members;

public class Member {
    private String lname;
    private String fname;
    private String email;
    private Long id;
    private String pwd;
    private String address;
    private String zip;
    private String city;
    private String pays;
    private String tel;
    private String mobile;

    private int eligible;

    private String date;

    private Long syncstatus;

    public Member(final String lname, final String fname, final String pwd, final String email, final Long id,
                  final String address, final String zip, final String city, final String pays,
                  final String tel, final String mobile, final int eligible) {
        this.lname = lname;
        this.fname = fname;
        this.pwd = pwd;
        this.email = email;
        this.id = id;
        this.address = address;
        this.zip = zip;
        this.city = city;
        this.pays = pays;
        this.mobile = mobile;
        this.tel = tel;
        this.eligible = eligible;
    }

    public Member(final String lname, final String fname, final String email, final String address,
                  final String tel, final String zip, final String city, final String pwd, final String country,
                  final String date, final Long syncstatus, final Long id, final String mobile) {
        this(lname, fname, pwd, email, id, address, zip, city, country, tel, mobile, 0);
        this.date = date;
        this.syncstatus = syncstatus;
    }

    /**
     * Sets the id of the member.
     * @param id The id of the member.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * Gets the id of the member.
     * @return The id of the member.
     */
    public Long getId() {
        return id;
    }

    /**
     * Gets the password of the member.
     * @return The pwd of the member.
     */
    public String getPwd() {
        return pwd;
    }

    /**
     * Set the new pwd of the member.
     * @param pwd of the member.
     */
    public void setPwd(final String pwd) {
        this.pwd = pwd;
    }

    /**
     * Get the last name.
     * @return last name of the member.
     */
    public String getLname() {
        return lname;
    }

    /**
     * Sets the last name of the member.
     * @param lname Member's last name.
     */
    public void setLname(final String lname) {
        this.lname = lname;
    }

    /**
     * Get the first name.
     * @return first name of the member.
     */
    public String getFname() {
        return fname;
    }

    /**
     * Sets the first name of the current member.
     * @param fname Member's first name.
     */
    public void setFname(final String fname) {
        this.fname = fname;
    }

    /**
     * Gets the email of the member.
     * @return The email of the member.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the email for the member.
     */
    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Gets the address of the member.
     * @return The address of the member.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Sets the address of the current member.
     * @param adr Member's address.
     */
    public void setAddress(final String adr) {
        this.address = adr;
    }

    /**
     * Sets the zip for the current member.
     * @param zip of the member.
     */
    public void setZip(final String zip) {
        this.zip = zip;
    }

    /**
     * Gets the zip of the member.
     * @return The zip of the current member.
     */
    public String getZip() {
        return zip;
    }

    /**
     * Set the current member city.
     * @param city for the member
     */
    public void setCity(final String city) {
        this.city = city;
    }

    /**
     * Get the current member city.
     * @return member city.
     */
    public String getCity() {
        return city;
    }

    /**
     * Sets the country of the member.
     */
    public void setPays(final String country) {
        this.pays = country;
    }

    /**
     * Get the current member country.
     * @return member's country.
     */
    public String getPays() {
        return pays;
    }

    /**
     * Sets the fix phone for the current member.
     * @param phone for the member.
     */
    public void setTel(final String phone) {
        this.tel = phone;
    }

    /**
     * Get the fix phone of the current member.
     * @return Fix phone for member.
     */
    public String getTel() {
        return tel;
    }

    /**
     * Set the mobile phone for the current member.
     * @param mobile the mobile phone of the member.
     */
    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }

    /**
     * Get the mobile phone of the current member.
     * @return mobile phone of the member.
     */
    public String getMobile() {
        return mobile;
    }

    public void setEligible(int eligible) {
        this.eligible = eligible;
    }

    public int getEligible() {
        return eligible;
    }

    public String getDate() {
        return date;
    }

    public Long getSyncstatus() {
        return syncstatus;
    }
}
