/*
 * Loads the country list on create and on each pull to refresh, parses the response's data array
 * into name and code pairs, and shows them on the UI thread. A parse error or a network failure
 * ends in an empty list, which shows a failure toast and leaves the previous items in place. The
 * caller's EXTRA_CODE entry is checked in the list, and a tap returns name and code under the same
 * keys.
 */
package tv.panda.live.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.panda.live.biz.login.bean.CountryInfo;
import tv.panda.live.net.dispatch.NetImpl;

/**
 * The countries a phone number may belong to, from the account server. A tap returns the
 * country's name and code to the login screen.
 */
public class CountryListActivity extends Activity implements CountryListAdapter.OnCountrySelectedListener {
    public static final String EXTRA_NAME = "country_name";
    public static final String EXTRA_CODE = "country_code";
    static final String COUNTRIES_URL = "https://m.api.streaming.example/account/countries";

    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private Unbinder unbinder;
    private CountryListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_liblogin_activity_country_list);
        unbinder = ButterKnife.bind(this);
        adapter = new CountryListAdapter(this);
        adapter.listener = this;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(this::loadCountries);
        // setRefreshing(true) does not fire the refresh listener, so the spinner is turned on by
        // hand for the first load; showCountries turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        loadCountries();
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    private void loadCountries() {
        NetImpl.getInstance().getAsync(getApplicationContext(), "countries", COUNTRIES_URL, null, null, false, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final List<CountryInfo> countries = new ArrayList<>();
                try {
                    // Expects an object whose data field is an array of objects. A missing name or
                    // code becomes "" through optString, while a missing data array, or the null
                    // body of a failed HTTP status, throws and is caught below.
                    JSONArray data = new JSONObject(response.body().string()).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        countries.add(new CountryInfo(item.optString("name"), item.optString("code")));
                    }
                } catch (Exception e) {
                    // Drops the entries parsed before the error, so a half-read response counts as
                    // a failure and never shows a partial list.
                    countries.clear();
                }
                runOnUiThread(() -> showCountries(countries));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                runOnUiThread(() -> showCountries(new ArrayList<>()));
            }
        });
    }

    private void showCountries(List<CountryInfo> countries) {
        // The response can arrive after the user has left, and a finishing activity is not
        // updated.
        if (isFinishing()) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        if (countries.isEmpty()) {
            Toast.makeText(this, R.string.country_list_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.setItems(countries);
        // The country the login screen has now is checked.
        String code = getIntent().getStringExtra(EXTRA_CODE);
        for (int i = 0; i < countries.size(); i++) {
            // Comparing from the list's side means a null extra simply matches nothing; optString
            // never gives null codes. If codes repeat, the last match is the one checked.
            if (countries.get(i).code.equals(code)) {
                adapter.setSelectedPosition(i);
            }
        }
    }

    @Override
    public void onCountrySelected(String countryName, String country) {
        // The code goes back under EXTRA_CODE, the same key this screen reads on entry, so a
        // caller that passes it back in gets that country checked next time.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_NAME, countryName).putExtra(EXTRA_CODE, country));
        finish();
    }
}
