/*
 * Holds one feedback request as Strings in private fields, and every accessor stores or returns a
 * value with no checks or conversion. Only the feedback id and the venue id, title, type and
 * avatar have getters. The user id, the three rates, the description and the status can be set but
 * are not read back by this class.
 */
package com.velrevia.datasource;

/**
 * Plain data holder for one feedback request: the venue to rate and, once sent, the rates and
 * text. Every setter stores the value exactly as given.
 */
public class FeedbackDto {
	private String feedback_id;
	private String user_id;
	private String kitchen_rate;
	private String personal_rate;
	private String place_rate;
	private String description;
	private String status;
	private String venue_id;
	private String venue_title;
	/**
	 * A value of bank, in any case, selects the bank rating labels when it reaches
	 * FeedbackActivity as the venue_type extra.
	 */
	private String venue_type;
	private String venue_avatar;

	public String getFeedback_id() {
		return feedback_id;
	}

	public void setFeedback_id(String feedback_id) {
		this.feedback_id = feedback_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setKitchen_rate(String kitchen_rate) {
		this.kitchen_rate = kitchen_rate;
	}

	public void setPersonal_rate(String personal_rate) {
		this.personal_rate = personal_rate;
	}

	public void setPlace_rate(String place_rate) {
		this.place_rate = place_rate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVenue_id() {
		return venue_id;
	}

	public void setVenue_id(String venue_id) {
		this.venue_id = venue_id;
	}

	public String getVenue_title() {
		return venue_title;
	}

	public void setVenue_title(String venue_title) {
		this.venue_title = venue_title;
	}

	public String getVenue_type() {
		return venue_type;
	}

	public void setVenue_type(String venue_type) {
		this.venue_type = venue_type;
	}

	public String getVenue_avatar() {
		return venue_avatar;
	}

	public void setVenue_avatar(String venue_avatar) {
		this.venue_avatar = venue_avatar;
	}
}
