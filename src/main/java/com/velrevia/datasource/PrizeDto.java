/*
 * Plain mutable bean for one prize entry, with its title, condition, status, time remaining and
 * venue details, set and read through accessors. It holds no logic of its own.
 */
package com.velrevia.datasource;

public class PrizeDto {
	private String title;
	private String condition;
	private String id;
	private boolean is_winner;
	private String venue_id;
	private String game_id;
	private String status;
	private String days_left;
	/**
	 * A string here, unlike the long time_left in GiftDto, so any arithmetic on it needs parsing
	 * first.
	 */
	private String time_left;
	/**
	 * Stores the venue image under this name, while the other beans call the same kind of value
	 * venue_avatar.
	 */
	private String place_avatar;
	private String venue_title;
	
	public String getTime_left() {
		return time_left;
	}

	public void setTime_left(String time_left) {
		this.time_left = time_left;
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

	public String getPlace_avatar() {
		return place_avatar;
	}

	public void setPlace_avatar(String place_avatar) {
		this.place_avatar = place_avatar;
	}

	public String getVenue_title() {
		return venue_title;
	}

	public void setVenue_title(String venue_title) {
		this.venue_title = venue_title;
	}

	public String getDays_left() {
		return days_left;
	}

	public void setDays_left(String days_left) {
		this.days_left = days_left;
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
	
	public PrizeDto() {
		// Starts condition as an empty string so a fresh instance returns "" from getCondition,
		// while status and the other fields start null or false.
		super();
		this.condition = "";
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
