package com.alberex.lepai.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alberex.lepai.Config;
import com.alberex.lepai.R;
import com.alberex.lepai.fragment.SharedFilmFragment;
import com.alberex.lepai.persistence.Preferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * "Mine": the logged-in user's nickname and portrait, or a WeChat login button, above the grid of
 * the user's films. WeChat answers the login by starting WXEntryActivity, which saves the token
 * and profile; when this screen comes back with a new token, header and films are shown anew.
 */
public class MineActivity extends BaseActivity {

    private SharedPreferences prefs;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        token = Preferences.getToken(prefs);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IWXAPI api = WXAPIFactory.createWXAPI(MineActivity.this, Config.WX_APP_ID);
                api.registerApp(Config.WX_APP_ID);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "lepai";
                api.sendReq(req);
            }
        });
        showHeader();
        getFragmentManager().beginTransaction().add(R.id.films, new SharedFilmFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String current = Preferences.getToken(prefs);
        if (!TextUtils.equals(token, current)) {
            token = current;
            showHeader();
            getFragmentManager().beginTransaction().replace(R.id.films, new SharedFilmFragment()).commit();
        }
    }

    private void showHeader() {
        boolean loggedIn = !TextUtils.isEmpty(token);
        findViewById(R.id.login).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            ((TextView) findViewById(R.id.nickname)).setText(Preferences.getNickname(prefs));
            ImageLoader.getInstance().displayImage(client.fetchBlobs(Preferences.getPortrait(prefs)),
                    (ImageView) findViewById(R.id.portrait));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
