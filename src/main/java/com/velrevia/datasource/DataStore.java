/*
 * Wraps the app's REST calls in static methods that turn JSON responses into the app's DTOs and
 * lists of DTOs. Each request method fills a RequestParams, passes it to the matching
 * EventInAreaRestClient call with an anonymous JsonHttpResponseHandler, and reports back through
 * OnResultReady with a result object and a failed flag. Parse errors inside a success handler are
 * caught and printed, so a caller can get a partly filled object. The class also keeps static
 * adapter references and a Context; setContext must run before the place lookups and the
 * SharedPreferences helpers, because those read the static context directly.
 */
package com.velrevia.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velrevia.activity.FeedbackAdapter;
import com.velrevia.activity.PlaceAdapter;
import com.velrevia.activity.PrizesAdapter;
import com.velrevia.helpers.LocationHelper;
import com.velrevia.helpers.PlaceDistanceComparator;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static state, so every screen shares the same adapters, context and preferences
 * access. The request methods do not block: each returns once the request is queued, and its
 * OnResultReady callback fires later from the HTTP handler.
 */
public class DataStore {
    /**
     * Adapter references are stored and handed out as given; nothing in this class reads them, so
     * they serve only as shared slots between screens.
     */
    private static PrizesAdapter prizesAdapter;
    private static PlaceAdapter placeAdapter;
    private static FeedbackAdapter feedbackAdapter;
    private static LinkedHashMap<String, List<String>> mMap = null;
    /**
     * Read by retrievePlaces and retrievePlace to compute distances, and by the SharedPreferences
     * helpers. It stays null until setContext is called, and those methods dereference it or pass
     * it on without a check.
     */
    private static Context context;
    public static PrizesAdapter getPrizesAdapter() {
        return prizesAdapter;
    }
    public static void setPrizesAdapter(PrizesAdapter prizesAdapter) {
        DataStore.prizesAdapter = prizesAdapter;
    }
    public static PlaceAdapter getPlaceAdapter() {
        return placeAdapter;
    }
    public static void setPlaceAdapter(PlaceAdapter placeAdapter) {
        DataStore.placeAdapter = placeAdapter;
    }
    public static FeedbackAdapter getFeedbackAdapter() {
        return feedbackAdapter;
    }
    public static void setFeedbackAdapter(FeedbackAdapter feedbackAdapter) {
        DataStore.feedbackAdapter = feedbackAdapter;
    }
    /**
     * Must be called before retrievePlaces, retrievePlace, getValueByKeyLocalStorage or
     * getUniqueKey. It replaces any earlier context for all of them at once.
     */
    public static void setContext(Context mcontext) {
        context=mcontext;
    }
    /**
     * Sends a share request for a gift or a game with no callback parameter, so the caller never
     * learns the outcome. The status read on success is dropped, and both failure overloads do
     * nothing.
     */
    public static void share_gift(String gift_or_game_id,boolean is_gift,String sm){
        RequestParams paramsToSend = new RequestParams();
        EventInAreaRestClient.shareGift(gift_or_game_id,is_gift,sm,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                String result = "";
                try {
                    result=response_json.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                failed=false;
            }
            // Empty overrides; an error response is not reported anywhere.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * Marks a prize or gift as used. The ids and the is_gift flag go to the client method as
     * arguments, while loc is the only field placed in the request params. The callback gets the
     * response "status" string on success, or null with failed true when either failure overload
     * fires.
     */
    public static void use_prize(String user_id,String game_id,boolean is_gift,String loc,
                                 final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        // An optional location is sent only when it is non-null and non-empty. This leaves the
        // "loc" key out completely rather than sending a blank value.
        if(loc!=null&&!loc.isEmpty()) {
            paramsToSend.put("loc", loc);
        }
        EventInAreaRestClient.use_prize(user_id,game_id,is_gift,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                String result = "";
                try {
                    result=response_json.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                failed=false;
                // failed is always false here, even when "status" is missing. In that case the
                // result is the empty string set before the try.
                onResultReady.onReady(result,failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads report null with failed true, whether the error body
                // parsed as an object or as an array.
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Fetches one game or gift and maps result.game into a GiftDto. Fields are filled in order, so
     * a missing key or a bad number stops the mapping at that point. The DTO is still delivered
     * with failed false, with the earlier fields set and the later ones left at their defaults.
     */
    public static void get_prize(String user_id,String game_id,boolean is_gift,
                                 final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        EventInAreaRestClient.get_prize(user_id,game_id,is_gift,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                GiftDto gift=new GiftDto();
                try {
                    JSONObject game_dto=response_json.getJSONObject("result").getJSONObject("game");
                    gift.setGame_id(game_dto.getString("game_id"));
                    gift.setGift_id(game_dto.getString("gift_id"));
                    gift.setStatus(game_dto.getString("state"));
                    // Here time_left is stored as it comes, with no conversion. retrieveGifts
                    // divides the same field by 60 before storing it, so the two paths give
                    // different units for the same setter.
                    gift.setTime_left(Integer.parseInt(game_dto.getString("time_left")));
                    gift.setDays_left(game_dto.getString("days_to_use"));
                    gift.setPrize_id(game_dto.getString("prize_id"));
                    gift.setTitle(game_dto.getString("prize_title"));
                    gift.setCondition(game_dto.getString("prize_condition"));
                    gift.setVenue_id(game_dto.getString("venue_id"));
                    gift.setVenue_title(game_dto.getString("venue_title"));
                    gift.setVenue_avatar(game_dto.getString("venue_avatar"));
                    gift.setIs_opened(game_dto.getBoolean("is_opened"));
                    gift.setIs_gift(game_dto.getBoolean("is_gift"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even after a parse exception, so a non-failed callback does not by
                // itself mean every field was present.
                failed=false;
                onResultReady.onReady(gift,failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Opens a gift by id and reports the response "status" string, using the same success and
     * failure pattern as use_prize.
     */
    public static void open_gift(String gift_id,final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        EventInAreaRestClient.open_gift(gift_id,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                String result = "";
                try {
                    result=response_json.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                failed=false;
                onResultReady.onReady(result,failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Unlike the other request methods, this one overrides no onFailure. Failure is reported from
     * onFinish instead, with the failed field acting as the flag between the two callbacks.
     */
    public static void used_prize(String user_id,String game_id,boolean is_gift,final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        EventInAreaRestClient.used_prize(user_id, game_id, is_gift, paramsToSend, new JsonHttpResponseHandler() {
            private boolean failed = true;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                String result = "";
                try {
                    result = response_json.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                failed = false;
                onResultReady.onReady(result, failed);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after the success or failure callback. failed is still true only
                // if onSuccess(JSONObject) did not run, so the caller gets exactly one callback
                // either way. If failed were not reset in onSuccess, a success would also trigger
                // this null report.
                if (failed) {
                    onResultReady.onReady(null, true);
                }
            }
        });
    }
    /**
     * Skips a pending feedback by id. It reports the status string on success and uses the same
     * onFinish fallback as used_prize for every other outcome.
     */
    public static void skip_feedback(String feedback_id,final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        EventInAreaRestClient.skipFeedback(feedback_id,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                String result = "";
                try {
                    result=response_json.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                failed=false;
                onResultReady.onReady(result,failed);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Covers every non-success outcome, including an error response or a response that
                // is not a JSON object. Either way the caller receives null with failed true.
                if(failed) {
                    onResultReady.onReady(null, true);
                }
            }
        });
    }
    /**
     * Asks the server to play a game at a venue for a user and device. The answer becomes a
     * PlayDto. When the server reports a game limit, only can_play is filled; otherwise the game,
     * prize and venue details are filled.
     */
    public static void play(String user_id,String device_id,String venue_id,String loc,
                            final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        // Unlike the prize methods, the ids here are sent as request parameters rather than as
        // separate client arguments.
        paramsToSend.put("user_id", user_id);
        paramsToSend.put("device_id",device_id);
        paramsToSend.put("venue_id",venue_id);
        // As in use_prize, the location is added only when it is non-null and non-empty.
        if(loc!=null&&!loc.isEmpty()) {
            paramsToSend.put("loc", loc);
        }
        EventInAreaRestClient.play(paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                PlayDto play=new PlayDto();
                try {
                    // can_play starts as true and is cleared only by an explicit true game_limit.
                    // A game_limit of false leaves can_play true but skips the game parsing below,
                    // so the other fields stay unset.
                    play.setCan_play(true);
                    // The presence of "game_limit" picks the branch. For example,
                    // {"result":{"game_limit":true}} gives can_play false with nothing else set,
                    // and {"result":{"game":{...}}} goes to the else branch.
                    if(response_json.getJSONObject("result").has("game_limit")){
                      if(response_json.getJSONObject("result").getBoolean("game_limit")){
                          play.setCan_play(false);
                      }
                    }else {
                        // Here "won" is read as a boolean and days_to_use as an int, whereas other
                        // methods read days_to_use as a string. The prize and venue sub-objects
                        // are required; a missing one throws and ends the mapping.
                        JSONObject game_dto = response_json.getJSONObject("result").getJSONObject("game");
                        play.setIs_winner(game_dto.getBoolean("won"));
                        play.setDays_to_use(game_dto.getInt("days_to_use"));
                        play.setTitle(game_dto.getJSONObject("prize").getString("title"));
                        // The condition is optional. It must be present and non-null, otherwise
                        // the DTO keeps its default. Checking isNull stops a JSON null from being
                        // stored as text.
                        if (game_dto.getJSONObject("prize").has("condition")&&
                                !game_dto.getJSONObject("prize").isNull("condition")){
                            play.setCondition(game_dto.getJSONObject("prize").getString("condition"));
                        }
                        play.setId(game_dto.getJSONObject("prize").getString("_id"));
                        play.setGame_id(game_dto.getString("game_id"));
                        play.setVenue_id(game_dto.getJSONObject("venue").getString("_id"));
                        play.setVenue_title(game_dto.getJSONObject("venue").getString("title"));
                        play.setVenue_avatar(game_dto.getJSONObject("venue").getString("avatar"));
                        play.setVenue_address(game_dto.getJSONObject("venue").getString("address"));
                        // Staff confirmation flag and code are optional in the same way; each one
                        // is set only when present and not JSON null.
                        if (game_dto.getJSONObject("venue").has("confirm_by_staff")&&
                                !game_dto.getJSONObject("venue").isNull("confirm_by_staff")) {
                            play.setConfirm_by_staff(game_dto.getJSONObject("venue").getBoolean("confirm_by_staff"));
                        }
                        if (game_dto.getJSONObject("venue").has("confirm_by_staff_code")&&
                             !game_dto.getJSONObject("venue").isNull("confirm_by_staff_code")){
                            play.setConfirm_code(game_dto.getJSONObject("venue").getString("confirm_by_staff_code"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set even after a parse exception, so the caller may get a PlayDto whose can_play
                // is true while its game fields are empty.
                failed=false;
                onResultReady.onReady(play,failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Logs in or registers through Facebook credentials and profile data. On success it maps
     * result.user into a UserDto with email, gender, name and id. A status other than "ok"
     * (compared case-insensitively) is reported as a failure, but the empty UserDto is still
     * passed along rather than null.
     */
    public static void loginByFb(String name,String email,String fb_id,String fb_access_token,
                                 String gender,String dob, String fb_city,
                                 final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        paramsToSend.put("email", email);
        paramsToSend.put("first_name",name);
        paramsToSend.put("fb_id",fb_id);
        paramsToSend.put("fb_access_token",fb_access_token);
        paramsToSend.put("gender", gender);
        paramsToSend.put("dob", dob);
        // fb_city is added only when non-null; every other field is put unconditionally.
        if(fb_city!=null)
        paramsToSend.put("fb_city", fb_city);

        EventInAreaRestClient.loginByFb(paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                UserDto user=new UserDto();
                try {
                    // failed starts as true and becomes false only after the last setter succeeds.
                    // Any exception in the mapping therefore leaves failed true, and the caller
                    // gets a partial user.
                    if(response_json.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject user_dto = response_json.getJSONObject("result").getJSONObject("user");
                        user.setEmail(user_dto.getString("email"));
                        user.setGender(user_dto.getString("gender"));
                        user.setName(user_dto.getString("first_name"));
                        user.setId(user_dto.getString("_id"));
                        failed=false;
                    }else{
                        failed=true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A single callback covers every success-path outcome. Its failed flag reflects
                // both the status check and the parse result.
                onResultReady.onReady(user,failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Submits three ratings and a description for the given feedback. Ratings travel as strings,
     * exactly as the caller passes them. On success the response "status" string is returned with
     * failed false.
     */
    public static void saveFeedback(String feedback_id,String kitchen_rate,
            String personal_rate,String place_rate,String description,
            final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        paramsToSend.put("kitchen_rate", kitchen_rate);
        paramsToSend.put("personal_rate",personal_rate);
        paramsToSend.put("place_rate",place_rate);
        paramsToSend.put("description",description);
        EventInAreaRestClient.saveFeedback(feedback_id,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                String result = "";
                try {
                    result=response_json.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                failed=false;
                onResultReady.onReady(result,failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * VK counterpart of loginByFb. It also sends the avatar and the city id, and handles the
     * response with the same ok-status and failed-flag logic.
     */
    public static void loginByVk(String name,String email,String vk_id,String vk_avatar,
            String vk_access_token,String gender,String dob, String vk_city_id,
            final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        paramsToSend.put("email", email);
        paramsToSend.put("first_name",name);
        paramsToSend.put("vk_id",vk_id);
        paramsToSend.put("vk_access_token",vk_access_token);
        paramsToSend.put("vk_avatar",vk_avatar);
        paramsToSend.put("gender", gender);
        paramsToSend.put("dob", dob);
        // Unlike fb_city in loginByFb, vk_city_id is put even when null.
        paramsToSend.put("vk_city_id", vk_city_id);
        EventInAreaRestClient.loginByVk(paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                UserDto user=new UserDto();
                try {
                    if(response_json.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject user_dto = response_json.getJSONObject("result").getJSONObject("user");
                        user.setEmail(user_dto.getString("email"));
                        user.setGender(user_dto.getString("gender"));
                        user.setName(user_dto.getString("first_name"));
                        user.setId(user_dto.getString("_id"));
                        failed=false;
                    }else{
                        failed=true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An "ok" status that maps fully gives failed false. A non-ok status or any parse
                // exception gives failed true, paired with an empty or partial UserDto.
                onResultReady.onReady(user,failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Email and password login. On this path the caller tells a rejected login apart by the result
     * being null, not by the failed flag.
     */
    public static void login(String email,String password,final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        paramsToSend.put("email", email);
        paramsToSend.put("password", password);
        EventInAreaRestClient.loginByEmail(paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                UserDto user=new UserDto();
                try {
                    if(response_json.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject user_dto = response_json.getJSONObject("result").getJSONObject("user");
                        user.setEmail(user_dto.getString("email"));
                        user.setGender(user_dto.getString("gender"));
                        user.setName(user_dto.getString("first_name"));
                        user.setId(user_dto.getString("_id"));
                        failed=false;
                    }else{
                        // A non-ok status yields a null user, so callers must check the result for
                        // null even when failed is false.
                        user=null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The success handler always passes false. failed true comes only from the two
                // onFailure overloads, meaning an HTTP-level error. A parse exception after an
                // "ok" status delivers a partly filled UserDto.
                onResultReady.onReady(user,false);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Sends a user id and a token to the server. On any successful response it returns the
     * response "status" string, or the empty string if that key is missing.
     */
    public static void saveToken(String user_id,String token,
            final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        paramsToSend.put("user_id", user_id);
        paramsToSend.put("token", token);
        EventInAreaRestClient.saveToken(paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                String result="";
                try {
                    result=response_json.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The success path always reports false; the failure overloads report null with
                // true.
                onResultReady.onReady(result,false);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Registers a new account by email. The created user is read directly from result.user without
     * checking the status field.
     */
    public static void register(String email,String name,String gender
            ,String password,String dob,
            final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        paramsToSend.put("email", email);
        paramsToSend.put("password", password);
        paramsToSend.put("first_name",name);
        paramsToSend.put("gender", gender);
        paramsToSend.put("dob", dob);
        EventInAreaRestClient.regByEmail(paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                UserDto user=new UserDto();
                try {
                    JSONObject user_dto = response_json.getJSONObject("result").getJSONObject("user");
                    user.setEmail(user_dto.getString("email"));
                    user.setGender(user_dto.getString("gender"));
                    user.setName(user_dto.getString("first_name"));
                    user.setId(user_dto.getString("_id"));
                    // The callback fires here, inside the try, only after all four fields map. A
                    // parse error skips it and goes to the catch, so the success path calls back
                    // exactly once.
                    onResultReady.onReady(user,false);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error yields null with failed false. This null with failed false
                    // means the request reached the server, while null with failed true means an
                    // HTTP-level error.
                    onResultReady.onReady(null,false);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Looks up an existing user by VK id and, unlike the login methods, also maps the avatar. A
     * non-ok status means no user was found and is reported as a null result rather than as a
     * failure.
     */
    public static void retrieveUserByVk(String vk_id,
            final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();

        EventInAreaRestClient.retrieveUserByVk(vk_id,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                UserDto user=new UserDto();
                try {
                    if(response_json.getString("status").equalsIgnoreCase("ok")) {
                        // Logs the raw user JSON at info level under the tag "user" before mapping
                        // it.
                        Log.i("user",response_json.getJSONObject("result").getJSONObject("user").toString());
                        JSONObject user_dto = response_json.getJSONObject("result").getJSONObject("user");
                        user.setEmail(user_dto.getString("email"));
                        user.setAvatar(user_dto.getString("avatar"));
                        user.setGender(user_dto.getString("gender"));
                        user.setName(user_dto.getString("first_name"));
                        user.setId(user_dto.getString("_id"));
                    }else{
                        // The non-ok branch reaches the failed=false line below, so a missing user
                        // arrives as null with failed false.
                        user=null;
                    }
                    // Sits after the if/else. An exception in the ok branch skips it and leaves
                    // failed true with a partial user.
                    failed=false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outcomes: found gives the user with false; not found gives null with false; a
                // parse error gives a partial user with true; an HTTP error gives null with true.
                onResultReady.onReady(user, failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Loads a user's profile together with the counters from result.game_stats and result.info.
     * All counters are stored as strings. An optional initial feedback is mapped into a
     * FeedbackDto attached to the user.
     */
    public static void retrieveUser(String user_id,
                                      final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();

        EventInAreaRestClient.retrieveUser(user_id,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                UserDto user=new UserDto();
                try {
                    if(response_json.getString("status").equalsIgnoreCase("ok")) {
                        Log.i("user",response_json.getJSONObject("result").getJSONObject("user").toString());
                        JSONObject user_dto = response_json.getJSONObject("result").getJSONObject("user");
                        user.setEmail(user_dto.getString("email"));
                        user.setAvatar(user_dto.getString("avatar"));
                        user.setGender(user_dto.getString("gender"));
                        user.setName(user_dto.getString("first_name"));
                        user.setId(user_dto.getString("_id"));
                        // Each counter re-reads result.game_stats from the response. Any one of
                        // them missing throws, and the counters after it are left unset.
                        user.setCount_of_played_games(response_json.getJSONObject("result").
                                getJSONObject("game_stats").getString("count_of_played_games"));
                        user.setCount_of_prizes_to_use(response_json.getJSONObject("result").
                                getJSONObject("game_stats").getString("count_of_prizes_to_use"));
                        user.setCount_of_gifts_to_use(response_json.getJSONObject("result").
                                getJSONObject("game_stats").getString("count_of_gifts_to_use"));
                        user.setCount_of_won_games(response_json.getJSONObject("result").
                                getJSONObject("game_stats").getString("count_of_won_games"));
                        user.setCount_of_not_opened_gifts(response_json.getJSONObject("result").
                                getJSONObject("game_stats").getString("count_of_not_opened_gifts"));
                        // The server key count_of_active_feedbacks feeds the general feedback
                        // counter.
                        user.setCount_of_feedbacks(response_json.getJSONObject("result").
                                getJSONObject("game_stats").getString("count_of_active_feedbacks"));
                        // The venue count comes from result.info rather than game_stats. A
                        // response without "info" therefore fails here, after the game counters
                        // are already set.
                        user.setVenue_counts(response_json.getJSONObject("result").
                                getJSONObject("info").getString("count_of_venues"));
                        // The initial feedback is optional and may be JSON null. It is mapped only
                        // when it is present and not null; otherwise the user keeps no initial
                        // feedback.
                        if(response_json.getJSONObject("result").getJSONObject("game_stats").has("initial_feedback")&&
                                !response_json.getJSONObject("result").getJSONObject("game_stats").isNull("initial_feedback")) {
                            JSONObject feedback_json = response_json.getJSONObject("result").getJSONObject("game_stats").
                                    getJSONObject("initial_feedback");
                            FeedbackDto initial_feedback=new FeedbackDto();
                            initial_feedback.setFeedback_id(feedback_json.getString("_id"));
                            initial_feedback.setUser_id(feedback_json.getString("user"));
                            initial_feedback.setStatus(feedback_json.getString("status"));
                            // The venue block is optional. Without it, the feedback carries only
                            // its id, user and status.
                            if(feedback_json.has("venue")) {
                                JSONObject venue_json = feedback_json.getJSONObject("venue");
                                initial_feedback.setVenue_id(venue_json.getString("_id"));
                                initial_feedback.setVenue_title(venue_json.getString("title"));
                                initial_feedback.setVenue_type(venue_json.getString("type"));
                                // The avatar is optional even when the venue is present.
                                if (venue_json.has("avatar")) {
                                    initial_feedback.setVenue_avatar(venue_json.getString("avatar"));
                                }
                            }
                            user.setInitial_feedback(initial_feedback);
                        }

                        // Reached only if every required field and the optional feedback mapped
                        // without throwing. A parse error or a non-ok status leaves failed true.
                        failed=false;
                    }else{
                        failed=true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-ok status gives an empty UserDto with failed true rather than null.
                onResultReady.onReady(user, failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Fetches a user's won prizes from result.games and converts each entry to a PrizeDto. The
     * entries keep the server's order.
     */
    public static void retrievePrizes(String user_id,
            final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();

        EventInAreaRestClient.retrievePrizes(user_id,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                List<PrizeDto> prizes=new ArrayList<PrizeDto>();
                try {
                    JSONArray prizes_dto = response_json.getJSONObject("result").getJSONArray("games");
                    for (int i = 0; i < prizes_dto.length(); i++) {
                        PrizeDto prize=new PrizeDto();
                        // The prize id comes from the nested prize object's "id", while the game
                        // id is the entry's own "id". The venue id is read from "_id".
                        prize.setId(prizes_dto.getJSONObject(i).getJSONObject("prize").getString("id"));
                        prize.setGame_id(prizes_dto.getJSONObject(i).getString("id"));
                        prize.setStatus(prizes_dto.getJSONObject(i).getString("state"));
                        prize.setTitle(prizes_dto.getJSONObject(i).getJSONObject("prize").getString("title"));
                        // The condition is optional: it is stored only if present and not JSON
                        // null.
                        if (prizes_dto.getJSONObject(i).getJSONObject("prize").has("condition")&&
                                !prizes_dto.getJSONObject(i).getJSONObject("prize").isNull("condition"))
                            prize.setCondition(prizes_dto.getJSONObject(i).getJSONObject("prize").getString("condition"));
                        prize.setDays_left(prizes_dto.getJSONObject(i).getString("days_to_use"));
                        // time_left is parsed as an int and divided by 60 with integer division,
                        // truncating. For example, "3725" becomes 62 and "59" becomes 0. A
                        // non-numeric value throws NumberFormatException, which ends the loop.
                        Integer time_left_minutes=(Integer.parseInt(prizes_dto.getJSONObject(i).getString("time_left")))/60;
                        prize.setTime_left(time_left_minutes.toString());
                        prize.setPlace_avatar(prizes_dto.getJSONObject(i).getJSONObject("venue").getString("avatar"));
                        prize.setVenue_title(prizes_dto.getJSONObject(i).getJSONObject("venue").getString("title"));
                        prize.setVenue_id(prizes_dto.getJSONObject(i).getJSONObject("venue").getString("_id"));
                        prizes.add(prize);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A parse error partway through still delivers the list with the entries already
                // added before it and failed false. An empty "games" array gives an empty list.
                failed=false;
                onResultReady.onReady(prizes, failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Fetches a user's gifts from result.games. Each entry is a flat object whose venue and prize
     * fields carry prefixes, unlike the nested prize and venue objects in retrievePrizes.
     */
    public static void retrieveGifts(String user_id,
                                      final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();

        EventInAreaRestClient.retrieveGifts(user_id,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                List<GiftDto> gifts=new ArrayList<GiftDto>();
                try {
                    JSONArray prizes_dto = response_json.getJSONObject("result").getJSONArray("games");
                    for (int i = 0; i < prizes_dto.length(); i++) {
                        GiftDto gift=new GiftDto();
                        gift.setGame_id(prizes_dto.getJSONObject(i).getString("game_id"));
                        gift.setGift_id(prizes_dto.getJSONObject(i).getString("gift_id"));
                        gift.setStatus(prizes_dto.getJSONObject(i).getString("state"));
                        gift.setGift_duration(prizes_dto.getJSONObject(i).getString("duration"));
                        // Same integer division by 60 as retrievePrizes, but stored as a long. For
                        // example, 130 gives 2. The value is parsed with Integer.parseInt, so
                        // anything outside int range throws and ends the loop.
                        long time_left_minutes=(Integer.parseInt(prizes_dto.getJSONObject(i).getString("time_left")))/60;
                        gift.setTime_left(time_left_minutes);
                        gift.setDays_left(prizes_dto.getJSONObject(i).getString("days_to_use"));
                        gift.setPrize_id(prizes_dto.getJSONObject(i).getString("prize_id"));
                        gift.setTitle(prizes_dto.getJSONObject(i).getString("prize_title"));
                        gift.setCondition(prizes_dto.getJSONObject(i).getString("prize_condition"));
                        gift.setVenue_id(prizes_dto.getJSONObject(i).getString("venue_id"));
                        gift.setVenue_title(prizes_dto.getJSONObject(i).getString("venue_title"));
                        gift.setVenue_avatar(prizes_dto.getJSONObject(i).getString("venue_avatar"));
                        // The venue address is checked only with has(), so a JSON null would be
                        // stored as text. The staff confirmation fields below also check isNull.
                        if(prizes_dto.getJSONObject(i).has("venue_address"))
                           gift.setVenue_address(prizes_dto.getJSONObject(i).getString("venue_address"));
                        gift.setIs_opened(prizes_dto.getJSONObject(i).getBoolean("is_opened"));
                        gift.setIs_gift(prizes_dto.getJSONObject(i).getBoolean("is_gift"));
                        // The staff confirmation flag and code are each optional; when absent, the
                        // GiftDto keeps its defaults.
                        if(prizes_dto.getJSONObject(i).has("venue_confirm_by_staff")&&
                                !prizes_dto.getJSONObject(i).isNull("venue_confirm_by_staff")) {
                            gift.setConfirm_by_staff(prizes_dto.getJSONObject(i).
                                    getBoolean("venue_confirm_by_staff"));
                        }
                        if(prizes_dto.getJSONObject(i).has("venue_confirm_by_staff_code")&&
                             !prizes_dto.getJSONObject(i).isNull("venue_confirm_by_staff_code")){
                            gift.setConfirm_code(prizes_dto.getJSONObject(i).getString("venue_confirm_by_staff_code"));
                        }
                        gifts.add(gift);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                failed=false;
                onResultReady.onReady(gifts, failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Fetches a user's feedbacks from result.feedbacks. Only the id, the user and the venue block
     * are required. The ratings, description and status are copied only when present.
     */
    public static void retrieveFeedbacks(String user_id,
                                final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();

        EventInAreaRestClient.retrieveFeedbacks(user_id,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                List<FeedbackDto> feedbacks=new ArrayList<FeedbackDto>();
                try {
                    JSONArray feedbacks_dto = response_json.getJSONObject("result").getJSONArray("feedbacks");
                    for (int i = 0; i < feedbacks_dto.length(); i++) {
                        FeedbackDto feedback=new FeedbackDto();
                        feedback.setFeedback_id(feedbacks_dto.getJSONObject(i).getString("_id"));
                        feedback.setUser_id(feedbacks_dto.getJSONObject(i).getString("user"));
                        // The optional fields are tested with has() alone, so a key holding JSON
                        // null is still copied as a string.
                        if(feedbacks_dto.getJSONObject(i).has("kitchen_rate"))
                            feedback.setKitchen_rate(feedbacks_dto.getJSONObject(i).getString("kitchen_rate"));
                        if(feedbacks_dto.getJSONObject(i).has("personal_rate"))
                            feedback.setPersonal_rate(feedbacks_dto.getJSONObject(i).getString("personal_rate"));
                        if(feedbacks_dto.getJSONObject(i).has("place_rate"))
                            feedback.setPlace_rate(feedbacks_dto.getJSONObject(i).getString("place_rate"));
                        if(feedbacks_dto.getJSONObject(i).has("description"))
                            feedback.setDescription(feedbacks_dto.getJSONObject(i).getString("description"));
                        if(feedbacks_dto.getJSONObject(i).has("status"))
                            feedback.setStatus(feedbacks_dto.getJSONObject(i).getString("status"));
                        // The venue object is required: a feedback entry without it throws and
                        // ends the loop. The entries before it are still delivered.
                        JSONObject venue_dto=feedbacks_dto.getJSONObject(i).getJSONObject("venue");
                        feedback.setVenue_id(venue_dto.getString("_id"));
                        feedback.setVenue_title(venue_dto.getString("title"));
                        feedback.setVenue_type(venue_dto.getString("type"));
                       if(venue_dto.has("avatar"))
                            feedback.setVenue_avatar(venue_dto.getString("avatar"));
                        feedbacks.add(feedback);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                failed=false;
                onResultReady.onReady(feedbacks, failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Fetches all venues, computes each one's distance through LocationHelper using the static
     * context, and delivers the list sorted by PlaceDistanceComparator.
     */
    public static void retrievePlaces(final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        EventInAreaRestClient.retrievePlaces(paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                List<PlaceDto> places=new ArrayList<PlaceDto>();
                try {
                    JSONArray venues_dto = response_json.getJSONObject("result").getJSONArray("venues");
                    for (int i = 0; i < venues_dto.length(); i++) {
                        PlaceDto place=new PlaceDto();
                        place.setId(venues_dto.getJSONObject(i).getString("id"));
                        place.setTitle(venues_dto.getJSONObject(i).getString("title"));
                        place.setPhone(venues_dto.getJSONObject(i).getString("phone"));
                        place.setAddress(venues_dto.getJSONObject(i).getString("address"));
                        place.setAvatar(venues_dto.getJSONObject(i).getString("avatar"));
                        place.setLon(venues_dto.getJSONObject(i).getJSONObject("loc").getString("lng"));
                        place.setLat(venues_dto.getJSONObject(i).getJSONObject("loc").getString("lat"));
                        // Coordinates are kept as strings on the DTO and parsed back to doubles
                        // here. A non-numeric value throws NumberFormatException and stops the
                        // loop before sorting.
                        place.setDistance(LocationHelper.calculateDistance(context,Double.parseDouble(place.getLat())
                                ,Double.parseDouble(place.getLon())));
                        places.add(place);
                    }
                    // Sorting happens once, after the loop. If the loop throws, this line is
                    // skipped and the partial list is delivered in server order.
                    Collections.sort(places, new PlaceDistanceComparator());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Like the other list methods, the success path reports failed false whatever was
                // parsed, so an empty or short list does not count as a failure.
                failed=false;
                onResultReady.onReady(places, failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
    /**
     * Fetches a single venue with its distance and its prize list. Each prize is flattened into a
     * display string rather than kept as a DTO.
     */
    public static void retrievePlace(String place_id,final OnResultReady onResultReady){
        RequestParams paramsToSend = new RequestParams();
        EventInAreaRestClient.retrievePlace(place_id,paramsToSend,new JsonHttpResponseHandler(){
            private boolean failed=true;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response_json) {
                PlaceDto place=new PlaceDto();
                try {
                    JSONObject place_dto = response_json.getJSONObject("result").getJSONObject("venue");
                        place.setId(place_dto.getString("id"));
                        place.setTitle(place_dto.getString("title"));
                        place.setPhone(place_dto.getString("phone"));
                        place.setAddress(place_dto.getString("address"));
                        place.setAvatar(place_dto.getString("avatar"));
                        place.setLon(place_dto.getJSONObject("loc").getString("lng"));
                        place.setLat(place_dto.getJSONObject("loc").getString("lat"));
                        // Same distance computation as retrievePlaces, so it depends on setContext
                        // having been called.
                        place.setDistance(LocationHelper.calculateDistance(context,Double.parseDouble(place.getLat())
                                ,Double.parseDouble(place.getLon())));
                        List<String> prizes= new ArrayList<String>();

                        JSONArray prizes_list=place_dto.getJSONArray("prizes");
                        for (int i = 0; i < prizes_list.length(); i++) {
                            // A condition counts only if the key exists and the text is neither
                            // empty nor "null". A JSON null read with getString comes back as the
                            // text "null", which is why that word is checked. For example, title
                            // "Coffee" with condition "Mon only" becomes "Coffee\n*Mon only\n",
                            // while condition null becomes "Coffee\n".
                            if (prizes_list.getJSONObject(i).has("condition") &&
                                    prizes_list.getJSONObject(i).getString("condition")
                                    != null && !prizes_list.getJSONObject(i).getString("condition").isEmpty()
                                    && !prizes_list.getJSONObject(i).getString("condition").equalsIgnoreCase("null"))
                                prizes.add(prizes_list.getJSONObject(i).getString("title")+"\n*"+
                                prizes_list.getJSONObject(i).getString("condition")+"\n");
                            else
                                prizes.add(prizes_list.getJSONObject(i).getString("title")+"\n");
                        }
                        // Set only if every prize entry mapped. A parse error leaves the DTO
                        // without a prize list but with the venue fields read before the error.
                        place.setPrizes(prizes);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Delivered even after a parse error, so failed false does not guarantee a
                // complete place.
                failed=false;
                onResultReady.onReady(place, failed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONArray errorResponse){
                onResultReady.onReady(null,true);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The shared callback for every request method. result holds a String, a GiftDto, a PlayDto, a
     * UserDto, a PlaceDto or a List of DTOs, depending on the method, and the caller must cast it
     * to match. failed true marks an HTTP-level error or, in some methods, a status or parse
     * failure.
     */
    public interface OnResultReady{
        public void onReady(Object result, boolean failed);
    }
    /**
     * Reads a string from the private "CommonPrefs" file and returns the empty string when the key
     * is absent. It needs the static context to be set first.
     */
    public static String getValueByKeyLocalStorage(String key)
    {
        SharedPreferences preferences = context.getSharedPreferences(
                "CommonPrefs", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Returns a random per-install key stored in "CommonPrefs" under "UniqueKey". The key is
     * created on first use and reused on later calls.
     */
    public static String getUniqueKey(){
        String uniqueKey=getValueByKeyLocalStorage("UniqueKey");
        // This branch is taken when the lookup returns the default passed in
        // getValueByKeyLocalStorage, that is, when nothing was stored under "UniqueKey" yet.
        if (uniqueKey==""){
            uniqueKey= UUID.randomUUID().toString();
            SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("UniqueKey", uniqueKey);
            // commit() writes synchronously, so the key is on disk before it is returned and any
            // later call reads the same value.
            editor.commit();
        }
        return uniqueKey;
    }

}
