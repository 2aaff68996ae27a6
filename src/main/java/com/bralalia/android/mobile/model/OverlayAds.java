/*
 * Describes one overlay ad with a call-to-action group, timing ints, an image and text, a
 * four-answer quiz with a correct answer, and an id and name. Two flags, adShown and responded,
 * start false and change only through their setters or direct access from classes in the same
 * package. Nothing here checks the quiz fields against each other or the timing values against any
 * range.
 */
package com.bralalia.android.mobile.model;

public class OverlayAds {
	/**
	 * The five call-to-action values are independent strings, and each may be null if it was never
	 * set.
	 */
	String ad_feed_calltoaction_data;

	String ad_feed_calltoaction_subject;

	String ad_feed_calltoaction_text;

	String ad_feed_calltoaction_to;

	String ad_feed_calltoaction_type;

	/**
	 * Duration and offset are ints that read 0 until set; no bounds are enforced, so negative
	 * values are stored as given.
	 */
	int ad_feed_duration;

	int ad_feed_offsetsecs;

	String ad_feed_overlay_image_url;

	/**
	 * The four answers and the correct answer are separate strings, and nothing here checks that
	 * the correct answer equals one of them. A caller compares with equals, e.g.
	 * getAd_feed_overlay_quiz_correct_answer().equals(getAd_feed_overlay_quiz_answer2()), which
	 * throws NullPointerException if the correct answer was never set.
	 */
	String ad_feed_overlay_quiz_answer1;

	String ad_feed_overlay_quiz_answer2;

	String ad_feed_overlay_quiz_answer3;

	String ad_feed_overlay_quiz_answer4;

	String ad_feed_overlay_quiz_correct_answer;

	String ad_feed_overlay_quiz_question;

	String ad_feed_overlay_text;

	String id;

	/**
	 * Both flags start false and are independent: setting one never changes the other.
	 */
	boolean adShown = false;
	boolean responded = false;


	String name;

	public String getAd_feed_calltoaction_data() {
		return ad_feed_calltoaction_data;
	}

	public String getAd_feed_calltoaction_subject() {
		return ad_feed_calltoaction_subject;
	}

	public String getAd_feed_calltoaction_text() {
		return ad_feed_calltoaction_text;
	}

	public String getAd_feed_calltoaction_to() {
		return ad_feed_calltoaction_to;
	}

	public String getAd_feed_calltoaction_type() {
		return ad_feed_calltoaction_type;
	}

	public int getAd_feed_duration() {
		return ad_feed_duration;
	}

	public int getAd_feed_offsetsecs() {
		return ad_feed_offsetsecs;
	}

	public String getAd_feed_overlay_image_url() {
		return ad_feed_overlay_image_url;
	}

	public String getAd_feed_overlay_quiz_answer1() {
		return ad_feed_overlay_quiz_answer1;
	}

	public String getAd_feed_overlay_quiz_answer2() {
		return ad_feed_overlay_quiz_answer2;
	}

	public String getAd_feed_overlay_quiz_answer3() {
		return ad_feed_overlay_quiz_answer3;
	}

	public String getAd_feed_overlay_quiz_answer4() {
		return ad_feed_overlay_quiz_answer4;
	}

	public String getAd_feed_overlay_quiz_correct_answer() {
		return ad_feed_overlay_quiz_correct_answer;
	}

	public String getAd_feed_overlay_quiz_question() {
		return ad_feed_overlay_quiz_question;
	}

	public String getAd_feed_overlay_text() {
		return ad_feed_overlay_text;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isAdShown() {
		return adShown;
	}

    public boolean isResponded() {
        return responded;
    }

    /**
     * Changes only adShown and leaves responded as it was.
     */
    public void setAdShown(boolean adShown) {
		this.adShown = adShown;
	}

	public void setAd_feed_calltoaction_data(String ad_feed_calltoaction_data) {
		this.ad_feed_calltoaction_data = ad_feed_calltoaction_data;
	}

	public void setAd_feed_calltoaction_subject(String ad_feed_calltoaction_subject) {
		this.ad_feed_calltoaction_subject = ad_feed_calltoaction_subject;
	}

	public void setAd_feed_calltoaction_text(String ad_feed_calltoaction_text) {
		this.ad_feed_calltoaction_text = ad_feed_calltoaction_text;
	}

	public void setAd_feed_calltoaction_to(String ad_feed_calltoaction_to) {
		this.ad_feed_calltoaction_to = ad_feed_calltoaction_to;
	}

	public void setAd_feed_calltoaction_type(String ad_feed_calltoaction_type) {
		this.ad_feed_calltoaction_type = ad_feed_calltoaction_type;
	}

	public void setAd_feed_duration(int ad_feed_duration) {
		this.ad_feed_duration = ad_feed_duration;
	}

	public void setAd_feed_offsetsecs(int ad_feed_offsetsecs) {
		this.ad_feed_offsetsecs = ad_feed_offsetsecs;
	}

	public void setAd_feed_overlay_image_url(String ad_feed_overlay_image_url) {
		this.ad_feed_overlay_image_url = ad_feed_overlay_image_url;
	}

	public void setAd_feed_overlay_quiz_answer1(String ad_feed_overlay_quiz_answer1) {
		this.ad_feed_overlay_quiz_answer1 = ad_feed_overlay_quiz_answer1;
	}

	public void setAd_feed_overlay_quiz_answer2(String ad_feed_overlay_quiz_answer2) {
		this.ad_feed_overlay_quiz_answer2 = ad_feed_overlay_quiz_answer2;
	}

	public void setAd_feed_overlay_quiz_answer3(String ad_feed_overlay_quiz_answer3) {
		this.ad_feed_overlay_quiz_answer3 = ad_feed_overlay_quiz_answer3;
	}

	public void setAd_feed_overlay_quiz_answer4(String ad_feed_overlay_quiz_answer4) {
		this.ad_feed_overlay_quiz_answer4 = ad_feed_overlay_quiz_answer4;
	}

	public void setAd_feed_overlay_quiz_correct_answer(String ad_feed_overlay_quiz_correct_answer) {
		this.ad_feed_overlay_quiz_correct_answer = ad_feed_overlay_quiz_correct_answer;
	}

	public void setAd_feed_overlay_quiz_question(String ad_feed_overlay_quiz_question) {
		this.ad_feed_overlay_quiz_question = ad_feed_overlay_quiz_question;
	}

	public void setAd_feed_overlay_text(String ad_feed_overlay_text) {
		this.ad_feed_overlay_text = ad_feed_overlay_text;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

    /**
     * Changes only responded and leaves adShown as it was.
     */
    public void setResponded(boolean responded) {
        this.responded = responded;
    }
}
