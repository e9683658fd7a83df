/*
 * Plain mutable bean for a playable game offer at a venue, holding whether it can be played,
 * whether it was won, days left to use it and staff-confirmation data. Callers fill it through
 * setters and read it through getters; it has no other logic.
 */
package com.velrevia.datasource;

public class PlayDto {
	private String title;
	private String condition;
	private String id;
	private boolean is_winner;
	private boolean can_play;
	private String venue_id;
	private String venue_title;
	private String venue_avatar;
	private String game_id;
	/**
	 * An int count here, where GiftDto and PrizeDto hold their day counts as strings.
	 */
	private int days_to_use;
	private String venue_address;
	private boolean confirm_by_staff;
	private String confirm_code;
	
	public String getConfirm_code() {
		return confirm_code;
	}

	public void setConfirm_code(String confirm_code) {
		this.confirm_code = confirm_code;
	}

	public boolean isConfirm_by_staff() {
		return confirm_by_staff;
	}

	public void setConfirm_by_staff(boolean confirm_by_staff) {
		this.confirm_by_staff = confirm_by_staff;
	}

	public String getVenue_address() {
		return venue_address;
	}

	public void setVenue_address(String venue_address) {
		this.venue_address = venue_address;
	}

	public int getDays_to_use() {
		return days_to_use;
	}

	public void setDays_to_use(int days_to_use) {
		this.days_to_use = days_to_use;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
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

	public String getVenue_avatar() {
		return venue_avatar;
	}

	public void setVenue_avatar(String venue_avatar) {
		this.venue_avatar = venue_avatar;
	}

	public boolean isCan_play() {
		return can_play;
	}

	public void setCan_play(boolean can_play) {
		this.can_play = can_play;
	}

	public boolean isIs_winner() {
		return is_winner;
	}

	public void setIs_winner(boolean is_winner) {
		this.is_winner = is_winner;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
	
	/**
	 * Calls the Object constructor and then gives condition an empty string, so a fresh instance
	 * never returns null from getCondition.
	 */
	public PlayDto() {
		super();
		// Only condition gets a starting value; the other strings start null, the booleans false
		// and days_to_use 0.
		this.condition = "";
	}
}
