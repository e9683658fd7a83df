/*
 * Mutable holder for one gift or won-game entry, with a venue, a status, time remaining and
 * staff-confirmation details, filled through setters and read through getters. It also gives a
 * sort order through a raw Comparable, so compareTo receives an Object and casts it. That order
 * sorts entries by status and by whether they are opened, and ignores every other field.
 */
package com.velrevia.datasource;

public class GiftDto implements Comparable {
	private String title;
	private String condition;
	private String venue_title;
	private String venue_avatar;
	private String venue_id;
	private String game_id;
	private String gift_id;
	/**
	 * Kept as a string, while the related time_left below is a long.
	 */
	private String days_left;
	private String status;
	private boolean is_winner;
	private String prize_id;
	/**
	 * A long here, whereas PrizeDto keeps the same-named value as a string.
	 */
	private long time_left;
	private boolean is_gift;
	private boolean is_opened;
	private String gift_duration;
	private boolean confirm_by_staff;
	private String confirm_code;
	private String venue_address;
	
	public boolean isConfirm_by_staff() {
		return confirm_by_staff;
	}

	public void setConfirm_by_staff(boolean confirm_by_staff) {
		this.confirm_by_staff = confirm_by_staff;
	}

	public String getConfirm_code() {
		return confirm_code;
	}

	public void setConfirm_code(String confirm_code) {
		this.confirm_code = confirm_code;
	}

	public String getGift_duration() {
		return gift_duration;
	}

	public void setGift_duration(String gift_duration) {
		this.gift_duration = gift_duration;
	}

	public String getVenue_address() {
		return venue_address;
	}

	public void setVenue_address(String venue_address) {
		this.venue_address = venue_address;
	}

	public boolean isIs_opened() {
		return is_opened;
	}

	public void setIs_opened(boolean is_opened) {
		this.is_opened = is_opened;
	}

	public boolean isIs_gift() {
		return is_gift;
	}

	public void setIs_gift(boolean is_gift) {
		this.is_gift = is_gift;
	}

	public String getGift_id() {
		return gift_id;
	}

	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getTime_left() {
		return time_left;
	}

	public void setTime_left(long time_left) {
		this.time_left = time_left;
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

	public String getPrize_id() {
		return prize_id;
	}

	public void setPrize_id(String prize_id) {
		this.prize_id = prize_id;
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

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public GiftDto() {
		super();
		// Starts the condition as an empty string so getCondition returns "" rather than null
		// until a setter changes it; setCondition can still store null.
		this.condition = "";
	}
	
	/**
	 * Sort order: an entry whose status is "in_use" (ignoring case) goes before any other one.
	 * When neither side is "in_use", an opened entry goes after an unopened one. Two entries alike
	 * in this, and two null statuses, compare equal.
	 */
	@Override
	    public int compareTo(Object obj) {
			int result = 0;
			// The cast throws ClassCastException for any argument that is not a GiftDto, and a
			// null argument fails with NullPointerException on the next line.
			GiftDto f=(GiftDto) obj;

	        // When only one status is null, control falls to the next test; equalsIgnoreCase
	        // returns false for null, so a null status is treated like any status other than
	        // "in_use".
	        if(this.status == null && f.getStatus() == null){
	        	result = 0;
	        }else if("in_use".equalsIgnoreCase(this.status) || "in_use".equalsIgnoreCase(f.getStatus())){
	        	// If both sides are "in_use", neither inner branch runs and the result stays 0.
	        	if(!"in_use".equalsIgnoreCase(this.status)){
	        		result = 1;
	        	}else if(!"in_use".equalsIgnoreCase(f.getStatus())){
	        		result = -1;
	        	}
	        }else if(this.is_opened == true){
	        	result = f.isIs_opened() ? 0 : 1;
	        }else{
	        	result = f.isIs_opened() ? -1 : 0;
	        }

	        return result;
	    }
}
