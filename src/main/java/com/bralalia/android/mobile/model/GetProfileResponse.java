/*
 * Holds one user's profile as a flat set of fields, filled through setters and read back through
 * getters with no other logic between them. Every field except responseCode, email_verified and
 * friends_list is a String, so numbers, coordinates, dates and flags arrive and leave as text and
 * any parsing is left to the caller. Nothing is checked or converted on the way in, so a getter
 * returns exactly what the last matching setter stored, or the Java default (null, 0 or false) if
 * that setter was never called.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class GetProfileResponse {

	/**
	 * Name parts are kept separately from name, and nothing here keeps them in step, so name may
	 * differ from first, middle and last combined.
	 */
	private String first_name;
	private String middle_name;
	private String last_name;
	/**
	 * Age values stay as text, so ordering them with String.compareTo is by characters: "9" sorts
	 * after "10", and a caller must parse before comparing.
	 */
	private String age_max;
	private String age_min;
	private String age_range;
	private String address;
	private String city;
	private String email;
	private String gender;
	private String state;
	private String pincode;
	private String phone;
	private String fb_user_id;
	private String name;
	private String profile_pic_url;
	private String username;
	/**
	 * responseCode is an int, so it reads 0 until setResponseCode is called; a missing value and a
	 * stored 0 cannot be told apart.
	 */
	private int responseCode;
	private String responseMessaage;
	/**
	 * Holds the list reference passed to setFriends_list; it stays null if that setter is never
	 * called.
	 */
	private ArrayList<FacebookFriend> friends_list;
	/**
	 * Starts false, so a profile whose flag was never set reads the same as one set to false.
	 */
	private boolean email_verified;
	private String language;
	/**
	 * Coordinates stay as text; Double.parseDouble("12.5") gives 12.5, but it throws
	 * NumberFormatException on non-numeric text and NullPointerException if the field was never
	 * set.
	 */
	private String latitude;
	private String longitude;
	private String id;
	private String appUserConversationId;
	private String type;
	private String sub_type;
	private String nid;
	private String country;
	private String dob;
	private String website;
	private String privacy;
	private String rank;
	private String lco_name;
	private String lco_subscriberid;
	private String county;
	private String mac_id;
	private String password;
	private String lcoid;
	private String userRegion;
	private String unique_id;
	private String terminal;
	private String program_id;
	/**
	 * Bank fields are strings, so a value such as "007" keeps its leading zeros, which an int
	 * would drop.
	 */
	private String bank_name;
	private String bank_account_no;
	private String bank_ifsc_code;
	private String check_out;

	
	/**
	 * Getters do no defaulting, so callers must handle null for any field that was never set.
	 */
	public String getAddress() {
		return address;
	}
	public String getAge_max() {
		return age_max;
	}
	public String getAge_min() {
		return age_min;
	}
	public String getAge_range() {
		return age_range;
	}
	public String getAppUserConversationId() {
		return appUserConversationId;
	}
	public String getBank_account_no() {
		return bank_account_no;
	}
	public String getBank_ifsc_code() {
		return bank_ifsc_code;
	}
	public String getBank_name() {
		return bank_name;
	}
	public String getCheck_out() {
		return check_out;
	}
	public String getCity() {
		return city;
	}
	public String getCountry() {
		return country;
	}
	public String getCounty() {
		return county;
	}
	public String getDob() {
		return dob;
	}
	public String getEmail() {
		return email;
	}
	public String getFb_user_id() {
		return fb_user_id;
	}
	public String getFirst_name() {
		return first_name;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through it changes
	 * this object's contents.
	 */
	public ArrayList<FacebookFriend> getFriends_list() {
		return friends_list;
	}
	public String getGender() {
		return gender;
	}
	public String getId() {
		return id;
	}
	public String getLanguage() {
		return language;
	}
	public String getLast_name() {
		return last_name;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLco_name() {
		return lco_name;
	}
	public String getLco_subscriberid() {
		return lco_subscriberid;
	}
	public String getLcoid() {
		return lcoid;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getMac_id() {
		return mac_id;
	}
	public String getMiddle_name() {
		return middle_name;
	}
	public String getName() {
		return name;
	}
	public String getNid() {
		return nid;
	}
	public String getPassword() {
		return password;
	}
	public String getPhone() {
		return phone;
	}
	public String getPincode() {
		return pincode;
	}
	public String getPrivacy() {
		return privacy;
	}
	public String getProfile_pic_url() {
		return profile_pic_url;
	}
	public String getProgram_id() {
		return program_id;
	}
	public String getRank() {
		return rank;
	}
	/**
	 * Gives 0 when no code was ever set.
	 */
	public int getResponseCode() {
		return responseCode;
	}
	public String getResponseMessaage() {
		return responseMessaage;
	}
	public String getState() {
		return state;
	}
	public String getSub_type() {
		return sub_type;
	}
	public String getTerminal() {
		return terminal;
	}
	public String getType() {
		return type;
	}
	public String getUnique_id() {
		return unique_id;
	}
	public String getUserRegion() {
		return userRegion;
	}
	public String getUsername() {
		return username;
	}
	public String getWebsite() {
		return website;
	}
	/**
	 * Uses the is-prefix form of a boolean getter; it returns false until setEmail_verified(true)
	 * is called.
	 */
	public boolean isEmail_verified() {
		return email_verified;
	}
	/**
	 * Setters assign without checks, so null and empty strings are accepted and a second call
	 * replaces the first value.
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAge_max(String age_max) {
		this.age_max = age_max;
	}
	public void setAge_min(String age_min) {
		this.age_min = age_min;
	}
	public void setAge_range(String age_range) {
		this.age_range = age_range;
	}
	public void setAppUserConversationId(String appUserConversationId) {
		this.appUserConversationId = appUserConversationId;
	}
	public void setBank_account_no(String bank_account_no) {
		this.bank_account_no = bank_account_no;
	}
	public void setBank_ifsc_code(String bank_ifsc_code) {
		this.bank_ifsc_code = bank_ifsc_code;
	}
	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
	public void setCheck_out(String check_out) {
		this.check_out = check_out;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	public void setDob(String dob) {
		this.dob = dob;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setEmail_verified(boolean email_verified) {
		this.email_verified = email_verified;
	}
	public void setFb_user_id(String fb_user_id) {
		this.fb_user_id = fb_user_id;
	}
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show
	 * through getFriends_list.
	 */
	public void setFriends_list(ArrayList<FacebookFriend> friends_list) {
		this.friends_list = friends_list;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLco_name(String lco_name) {
		this.lco_name = lco_name;
	}
	public void setLco_subscriberid(String lco_subscriberid) {
		this.lco_subscriberid = lco_subscriberid;
	}
	public void setLcoid(String lcoid) {
		this.lcoid = lcoid;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setMac_id(String mac_id) {
		this.mac_id = mac_id;
	}
	public void setMiddle_name(String middle_name) {
		this.middle_name = middle_name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPincode(String pincode) {
		this.pincode = pincode;
	}
	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}
	public void setProfile_pic_url(String profile_pic_url) {
		this.profile_pic_url = profile_pic_url;
	}
	public void setProgram_id(String program_id) {
		this.program_id = program_id;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public void setResponseMessaage(String responseMessaage) {
		this.responseMessaage = responseMessaage;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}
	public void setUserRegion(String userRegion) {
		this.userRegion = userRegion;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	
	
}
