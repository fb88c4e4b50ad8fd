package com.alberex.lepai.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.alberex.lepai.ApiClient;

/**
 * Gives fragments the default shared preferences, the file WXEntryActivity writes the login to,
 * and the one ApiClient.
 */
public class BaseFragment extends Fragment {

    protected SharedPreferences prefs;
    protected ApiClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        client = ApiClient.getInstance();
    }
}
