// Small replacement for com.rilixtech's Country (from the CountryCodePicker library), which no package
// registry serves. One entry of CountryCodePicker's built-in list: a name and its dial code.
package com.rilixtech;

public class Country {
    final String name;
    private final String phoneCode;

    Country(String name, String phoneCode) { this.name = name; this.phoneCode = phoneCode; }

    /** The dial code as digits, without "+", e.g. "91". */
    public String getPhoneCode() { return phoneCode; }

    @Override public String toString() { return name + " (+" + phoneCode + ")"; }
}
