/*
 * Carries the user's profile and the home-screen counters in one object. Every counter holds the
 * server's text rather than a number. Any sum, ratio or percentage built from the counters has to
 * parse them first and cope with a null or non-numeric value. initial_feedback is the one nested
 * object: a pending feedback that the home screen can ask about on first load.
 */
package com.velrevia.datasource;

/**
 * Plain data holder for the signed-in user and, from retrieveUser, the counters of the home
 * screen. The counters are kept as the text the server sends.
 */
public class UserDto {
	private String id;
	private String name;
	private String email;
	private String gender;
	private String avatar;
	/**
	 * These counters hold text only. Nothing here checks that they are numeric or non-null, so a
	 * reader must handle both cases itself.
	 */
	private String count_of_played_games;
	private String count_of_prizes_to_use;
	private String count_of_gifts_to_use;
	private String count_of_won_games;
	private String count_of_not_opened_gifts;
	private String count_of_feedbacks;
	private String venue_counts;
	/**
	 * This is the feedback the home screen's first prompt is about. In HomeTest, the prompt's Yes
	 * opens FeedbackActivity for it. Its No makes the backend stop flagging the feedback as
	 * initial, so the next home load shows no prompt.
	 */
	private FeedbackDto initial_feedback;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCount_of_played_games() {
		return count_of_played_games;
	}

	public void setCount_of_played_games(String count_of_played_games) {
		this.count_of_played_games = count_of_played_games;
	}

	public String getCount_of_prizes_to_use() {
		return count_of_prizes_to_use;
	}

	public void setCount_of_prizes_to_use(String count_of_prizes_to_use) {
		this.count_of_prizes_to_use = count_of_prizes_to_use;
	}

	public String getCount_of_gifts_to_use() {
		return count_of_gifts_to_use;
	}

	public void setCount_of_gifts_to_use(String count_of_gifts_to_use) {
		this.count_of_gifts_to_use = count_of_gifts_to_use;
	}

	public String getCount_of_won_games() {
		return count_of_won_games;
	}

	public void setCount_of_won_games(String count_of_won_games) {
		this.count_of_won_games = count_of_won_games;
	}

	public String getCount_of_not_opened_gifts() {
		return count_of_not_opened_gifts;
	}

	public void setCount_of_not_opened_gifts(String count_of_not_opened_gifts) {
		this.count_of_not_opened_gifts = count_of_not_opened_gifts;
	}

	public String getCount_of_feedbacks() {
		return count_of_feedbacks;
	}

	public void setCount_of_feedbacks(String count_of_feedbacks) {
		this.count_of_feedbacks = count_of_feedbacks;
	}

	public String getVenue_counts() {
		return venue_counts;
	}

	public void setVenue_counts(String venue_counts) {
		this.venue_counts = venue_counts;
	}

	public FeedbackDto getInitial_feedback() {
		return initial_feedback;
	}

	public void setInitial_feedback(FeedbackDto initial_feedback) {
		this.initial_feedback = initial_feedback;
	}
}
