// Small replacement for com.rilixtech's CountryCodePicker, which no package registry serves. A TextView
// that shows the selected country's dial code (India, +91, until changed); a tap opens an AlertDialog
// listing a small built-in set of countries, and a pick updates the text and is reported through
// OnCountryChangeListener.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CountryCodePicker extends TextView {
    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    static final Country[] COUNTRIES = {
        new Country("India", "91"), new Country("United Arab Emirates", "971"),
        new Country("Saudi Arabia", "966"), new Country("Qatar", "974"), new Country("Kuwait", "965"),
        new Country("Oman", "968"), new Country("Bahrain", "973"), new Country("Singapore", "65"),
        new Country("Malaysia", "60"), new Country("United States", "1"), new Country("Canada", "1"),
        new Country("United Kingdom", "44"), new Country("Australia", "61"),
    };

    private Country selected = COUNTRIES[0];
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context) { this(context, null); }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);
        showSelected();
        setOnClickListener(v -> showDialog());
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) { this.listener = listener; }

    private void showSelected() { setText("+" + selected.getPhoneCode()); }

    private void showDialog() {
        String[] names = new String[COUNTRIES.length];
        for (int i = 0; i < names.length; i++) names[i] = COUNTRIES[i].toString();
        new AlertDialog.Builder(getContext())
            .setTitle("Select country")
            .setItems(names, (dialog, which) -> {
                selected = COUNTRIES[which];
                showSelected();
                if (listener != null) listener.onCountrySelected(selected);
            })
            .show();
    }
}
