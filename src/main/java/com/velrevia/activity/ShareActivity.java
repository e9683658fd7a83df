/*
 * Lets the user post a prefilled prize message to a VK wall or a Facebook feed, and reports each
 * share to the server through DataStore. onCreate reads the venue and prize extras, prefills the
 * editable text, and makes sure an active Facebook Session exists with statusCallback attached.
 * The VK button reloads a stored Account; with a token it posts on a background thread, and
 * without one it opens VkLoginActivity, whose result is saved in onActivityResult before a single
 * post. postToFbWall first opens the session or asks for publish permission, and the status
 * callback calls it again once the session is open, so the post happens on that second pass.
 */
package com.velrevia.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.velrevia.Constants;
import com.velrevia.R;
import com.velrevia.VK.Account;
import com.velrevia.VK.VkLoginActivity;
import com.velrevia.datasource.DataStore;
import com.velrevia.helpers.SessionManager;
import com.perm.kate.api.Api;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ShareActivity extends BaseActivity {
    SessionManager session;
    Api api;
    /**
     * Filled by restore() on each VK click or from the login result; its access_token builds the
     * Api and its user_id picks the wall to post on.
     */
    Account account = new Account();
    /**
     * Chooses which id goes to DataStore: gift_id when true, game_id when false.
     */
    boolean is_gift = true;
    /*
    Facebook
     */
    private final int REQUEST_LOGIN = 1;
    private SimpleFacebook mSimpleFacebook;
    Session.StatusCallback statusCallback = new SessionShareCallback();
    /**
     * The single publish permission that isSubsetOf checks for and that both the open request and
     * the reauthorization request ask for.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Set to true just before Facebook is asked to open or widen the session, so
     * processSessionStatus knows a post is waiting; it is cleared before that retry so later
     * status changes do not post again.
     */
    private boolean pendingPublishReauthorization = false;


    private TextView share_with_friends;
    private EditText share_text;
    private String venue_id;
    private String venue_title;
    private String prize_title;
    private String venue_avatar;
    private String game_id;
    private String gift_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        init();
        session = new SessionManager(getApplicationContext());

        Intent in = getIntent();
        venue_id = in.getStringExtra("venue_id");
        venue_title = in.getStringExtra("venue_title");
        prize_title = in.getStringExtra("prize_title");
        venue_avatar = in.getStringExtra("venue_avatar");
        game_id = in.getStringExtra("game_id");
        gift_id = in.getStringExtra("gift_id");
        // A launch without this extra is treated as a gift.
        is_gift = in.getBooleanExtra("is_gift",true);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans.ttf");
        Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-bold.ttf");


        share_text = (EditText)findViewById(R.id.share_text);
        share_text.setTypeface(typeface);
        share_with_friends = (TextView)findViewById(R.id.show_to_staff);
        share_with_friends.setTypeface(typeface);
        // The user can edit this text before sharing, and both posting paths read the field at
        // send time. For prize "Free coffee" at venue "Cafe" it becomes the iwon string + " 'Free
        // coffee' " + the from string + " Cafe".
        share_text.setText(getString(R.string.iwon)+ " '" + prize_title + "' " + getString(R.string.from) + " " + venue_title);

        /*
        FB
         */

        Session session = Session.getActiveSession();
        // An active session is only replaced when none exists: it is restored from the bundle
        // written by onSaveInstanceState, or a new one is made, and then it is made active with
        // the callback attached.
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            session.addCallback(statusCallback);
        }



        Button share_vk = (Button)findViewById(R.id.share_vk);
        share_vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading on every click picks up a token saved by an earlier login.
                account.restore(ShareActivity.this);
                if (account.access_token != null) {
                    api = new Api(account.access_token, Constants.VK_API_ID);
                    // Passing true lets a failed post send the user to login once.
                    postToVkWall(true);
                } else {
                    startLoginActivity();
                }
            }
        });

        Button share_fb = (Button)findViewById(R.id.share_fb);
        share_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postToFbWall();
            }
        });

    }

    /**
     * The login result comes back to onActivityResult under REQUEST_LOGIN.
     */
    private void startLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, VkLoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * relogin decides whether a failed post opens the login screen; the post made right after a
     * fresh login passes false, so a second failure does not loop back into login.
     */
    private void postToVkWall(boolean relogin) {
        String item_id = game_id;
        if(is_gift){
            item_id = gift_id;
        }
        // The share is reported on the calling thread before the wall post is tried.
        DataStore.share_gift(item_id,is_gift,"vk");
        final boolean relogin_f = relogin;
        // The network call runs off the UI thread, and the toast goes back to it through
        // runOnUiThread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The post text is the edited message, a space, then the venue URL; venue_id
                    // "42" gives DOMAIN + "/home/42/index". The other arguments are left null or
                    // false.
                    api.createWallPost(account.user_id, share_text.getText()+ " " + Constants.DOMAIN + "/home/" + venue_id + "/index", null, null, false, false, false, null, null, null, null);
                    runOnUiThread(successRunnable);
                } catch (Exception e) {
                    if (relogin_f) {
                        startLoginActivity();
                    }
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    /**
     * Shared by the VK and Facebook paths.
     */
    Runnable successRunnable = new Runnable() {
        public void run() {
            Toast.makeText(getApplicationContext(), getString(R.string.message_added_on_wall), Toast.LENGTH_LONG).show();
        }
    };




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes other than REQUEST_LOGIN are passed to the Facebook session, so its login and
        // permission flows can finish and fire statusCallback.
        if (requestCode == REQUEST_LOGIN) {
            // A cancelled login does nothing; a missing user_id extra becomes 0.
            if (resultCode == RESULT_OK) {
                account.access_token = data.getStringExtra("token");
                account.user_id = data.getLongExtra("user_id", 0);
                account.save(this);
                api = new Api(account.access_token,Constants.VK_API_ID);
                postToVkWall(false);
            }
        }else{
            Session.getActiveSession().onActivityResult(ShareActivity.this, requestCode, resultCode, data);
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // The callback is attached only while the activity is started, so session changes while it
        // is stopped do not trigger a post.
        Session.getActiveSession().addCallback(statusCallback);
    }


    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Saved here so onCreate can restore the session when the activity is recreated.
        Session.saveSession(session, outState);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Initialize facebook configuration
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    /**
     * Returns false at the first element missing from superset; an empty subset gives true.
     * ["publish_actions"] against ["email"] gives false.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Posts only when the session is open and a publish request is pending; all other state
     * changes are ignored.
     */
    public void processSessionStatus(Session session, SessionState state, Exception exception) {
        if (session != null && session.isOpened() && pendingPublishReauthorization) {
            pendingPublishReauthorization = false;
            postToFbWall();
        }


    }

    private class SessionShareCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            processSessionStatus(session, state, exception);
        }
    }

    public void postToFbWall() {
        mSimpleFacebook.getSession();

        Session session = Session.getActiveSession();
        if (session != null) {
            // A closed session is opened for publish with SUPPRESS_SSO; the result returns through
            // onActivityResult and the callback, which calls this method again.
            if (!session.isOpened()) {
                pendingPublishReauthorization = true;
                Session.OpenRequest openRequest = new Session.OpenRequest(this).setCallback(statusCallback);
                openRequest.setPermissions(PERMISSIONS);
                openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                session.openForPublish(openRequest);
            }else{
                List<String> permissions = session.getPermissions();
                // An open session without publish_actions gets a new permission request, and the
                // same callback path repeats the post.
                if (!isSubsetOf(PERMISSIONS, permissions)) {
                    pendingPublishReauthorization = true;
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
                    newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                    session.requestNewPublishPermissions(newPermissionsRequest);
                }else{
                    Bundle postParams = new Bundle();
                    // The link is the same venue URL as in the VK post; caption and description
                    // are sent empty.
                    postParams.putString("link", Constants.DOMAIN+"/home/"+venue_id+"/index");
                    postParams.putString("picture", venue_avatar);
                    postParams.putString("name", venue_title);
                    postParams.putString("caption", "");
                    postParams.putString("description", "");
                    postParams.putString("message", share_text.getText().toString());
                    Request.Callback callback = new Request.Callback() {
                        public void onCompleted(Response response) {
                            // Runs when the request completes.
                            runOnUiThread(successRunnable );
                            response.getGraphObject().getInnerJSONObject();
                        }
                    };

                    Request request = new Request(session, "me/feed", postParams,HttpMethod.POST, callback);

                    // The request runs asynchronously, so the share below is reported right after
                    // it starts, not after Facebook answers.
                    RequestAsyncTask task = new RequestAsyncTask(request);
                    task.execute();
                    String item_id = game_id;
                    if(is_gift){
                        item_id = gift_id;
                    }
                    DataStore.share_gift(item_id,is_gift,"fb");
                }
            }

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens UseNowActivity, and the key still goes on to the default handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void navigateBack() {
        Intent intent = new Intent(this,UseNowActivity.class);
        // REORDER_TO_FRONT brings an existing UseNowActivity in the task to the front instead of
        // making a new one, so its countdown state is kept.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

}
