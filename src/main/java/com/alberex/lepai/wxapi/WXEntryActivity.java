/*
 * Receives the WeChat SDK's callbacks after a login or share request and reports the outcome.
 * onCreate and onNewIntent both pass the delivering intent to the API, which calls back into
 * onResp. A successful login hands the returned code to the backend for a token, then fetches the
 * profile and stores its id, portrait and display name in shared preferences. Errors and finished
 * requests close the activity.
 */
package com.alberex.lepai.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alberex.lepai.ApiClient;
import com.alberex.lepai.R;
import com.alberex.lepai.activity.BaseActivity;
import com.alberex.lepai.entity.Profile;
import com.alberex.lepai.exception.BaseException;
import com.alberex.lepai.handler.LoginHandler;
import com.alberex.lepai.handler.ProfileHandler;
import com.alberex.lepai.persistence.Preferences;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
    /**
     * Created in onCreate; onNewIntent uses it without a null check, so it relies on onCreate
     * having run first.
     */
    private IWXAPI api;
    
    private SharedPreferences prefs;
    private ApiClient client;
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so a later getIntent returns this one rather than the launch
		// intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		client = ApiClient.getInstance();
		
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        api.registerApp("YOUR_WEIXIN_APP_ID");
            	
        // Dispatches the response carried by the launch intent to onResp or onReq on this
        // activity.
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Holds a string resource id for the toast; the login branch never assigns it.
		int result = 0;
		
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			
			if(baseResp instanceof SendAuth.Resp){
				SendAuth.Resp sendResp = (SendAuth.Resp) baseResp;
				String code = sendResp.code;
				
				RequestParams params = new RequestParams();
				params.put("code", code);
				params.put("moniker", "wx_pai");
				// The activity stays open while the code is exchanged; it closes once the profile
				// is saved or either request fails.
				client.invokeLogin(params, loginHandler());	
				
			} else if (baseResp instanceof SendMessageToWX.Resp) {
				result = R.string.errcode_success;
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				// Only a completed share reports RESULT_OK to the caller.
				setResult(RESULT_OK);
				finish();
			}
			
			// An ERR_OK response of any other type reaches here without finishing, so the activity
			// stays open.
			break;
		default:
			result = R.string.errcode_unknown;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	private LoginHandler loginHandler() {
		return new LoginHandler() {
			
			@Override
			public void onSuccess(String token) {
				// The token must be saved first, because fetchProfile reads it back from
				// preferences rather than taking it as an argument.
				Preferences.setToken(prefs, token);		
				fetchProfile();
			}
			
			@Override
			public void onFailure(BaseException e) {
				// Concatenating with "" turns a null message into the text "null".
				Toast.makeText(WXEntryActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();		
				finish();
			}
		};
	}
	
	private void fetchProfile() {
		RequestParams params = new RequestParams();
		params.put("token", Preferences.getToken(prefs));
		client.fetchProfile(params, profileHandler());
	}
	
	private ProfileHandler profileHandler() {
		return new ProfileHandler() {
			
			@Override
			public void onSuccess(Profile p) {
				Preferences.setId(prefs, p.id);
				Preferences.setPortrait(prefs, p.portrait);
				// Prefer nickname, then username, then name
				if (TextUtils.isEmpty(p.nickname)) {
					// With an empty nickname and a username of "amy", "amy" is stored; if both are
					// empty, name is stored even when it is empty too.
					if (TextUtils.isEmpty(p.username)) {
						Preferences.setNickname(prefs, p.name);
					} else {
						Preferences.setNickname(prefs, p.username);
					}
				} else {
					Preferences.setNickname(prefs, p.nickname);
				}
				
				// Closes only after the id, portrait and nickname have all been written.
				finish();
			}
			
			@Override
			public void onFailure(BaseException e) {
				Toast.makeText(WXEntryActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
				finish();
			}
		};
	}

}
