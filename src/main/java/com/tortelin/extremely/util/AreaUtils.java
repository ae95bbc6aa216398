/*
 * Drives three cascaded spinners for province, city and county from the bundled area JSON and
 * writes the chosen names, space-separated, into an EditText. The data maps each province to its
 * cities and each city to a county list; selecting a province refills cities and counties,
 * selecting a city refills counties, and every path ends by rewriting the text. The same instance
 * listens on all three spinners.
 */
package com.tortelin.extremely.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortelin.extremely.R;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省/市/区三级联动，选择结果 "省 市 区" 写入 EditText（数据在 res/raw/area.json）
 */
public class AreaUtils implements AdapterView.OnItemSelectedListener {

    private Context mContext;
    private EditText mDisplayEdit;
    private Spinner mProvinceSpinner, mCitySpinner, mCountySpinner;
    private Map<String, Map<String, List<String>>> mData;

    public AreaUtils(Context context, EditText displayEdit, Spinner provinceSpinner,
                     Spinner citySpinner, Spinner countySpinner) {
        mContext = context;
        mDisplayEdit = displayEdit;
        mProvinceSpinner = provinceSpinner;
        mCitySpinner = citySpinner;
        mCountySpinner = countySpinner;
        // LinkedHashMap keeps the JSON key order, so the spinners list provinces and cities in
        // file order.
        mData = new Gson().fromJson(
                new InputStreamReader(context.getResources().openRawResource(R.raw.area), StandardCharsets.UTF_8),
                new TypeToken<LinkedHashMap<String, LinkedHashMap<String, List<String>>>>() {}.getType());
        fill(mProvinceSpinner, mData.keySet());
        // Fills city and county and writes the initial text before the listeners are attached,
        // relying on each new adapter selecting its first entry.
        onProvince();
        mProvinceSpinner.setOnItemSelectedListener(this);
        mCitySpinner.setOnItemSelectedListener(this);
        mCountySpinner.setOnItemSelectedListener(this);
    }

    private Map<String, List<String>> cities() {
        return mData.get((String) mProvinceSpinner.getSelectedItem());
    }

    private void onProvince() {
        fill(mCitySpinner, cities().keySet());
        onCity();
    }

    private void onCity() {
        fill(mCountySpinner, cities().get((String) mCitySpinner.getSelectedItem()));
        show();
    }

    private void show() {
        // Example: selections A, B and C give the text "A B C".
        mDisplayEdit.setText(mProvinceSpinner.getSelectedItem() + " " + mCitySpinner.getSelectedItem()
                + " " + mCountySpinner.getSelectedItem());
    }

    private void fill(Spinner spinner, Collection<String> names) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, new ArrayList<>(names));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Parent identity picks the level; any other spinner is treated as the county and only
        // refreshes the text.
        if (parent == mProvinceSpinner) {
            onProvince();
        } else if (parent == mCitySpinner) {
            onCity();
        } else {
            show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
