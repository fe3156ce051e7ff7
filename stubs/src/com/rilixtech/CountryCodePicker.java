// Stand-in for com.rilixtech.CountryCodePicker of the CountryCodePicker library (joielechong),
// which the registry does not serve. Only the members the app calls: a view showing the selected
// country's phone code, chosen from the device locale (or the time zone's country), settable by
// phone code, with a list of the countries it knows.
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends LinearLayout {
  private static final String DEFAULT_ISO_COUNTRY = "ID";

  private static final String[][] COUNTRIES = {
      {"AE", "971", "United Arab Emirates"}, {"AU", "61", "Australia"}, {"BD", "880", "Bangladesh"},
      {"BR", "55", "Brazil"}, {"CA", "1", "Canada"}, {"CN", "86", "China"}, {"DE", "49", "Germany"},
      {"EG", "20", "Egypt"}, {"ES", "34", "Spain"}, {"FR", "33", "France"},
      {"GB", "44", "United Kingdom"}, {"ID", "62", "Indonesia"}, {"IN", "91", "India"},
      {"IT", "39", "Italy"}, {"JP", "81", "Japan"}, {"KE", "254", "Kenya"}, {"LK", "94", "Sri Lanka"},
      {"MX", "52", "Mexico"}, {"MY", "60", "Malaysia"}, {"NG", "234", "Nigeria"},
      {"NP", "977", "Nepal"}, {"PH", "63", "Philippines"}, {"PK", "92", "Pakistan"},
      {"SA", "966", "Saudi Arabia"}, {"SG", "65", "Singapore"}, {"US", "1", "United States"},
      {"ZA", "27", "South Africa"}
  };

  private final TextView selectedCountryText;
  private Country defaultCountry;
  private Country selectedCountry;
  private boolean hideNameCode = false;

  public CountryCodePicker(Context context) {
    this(context, null);
  }

  public CountryCodePicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    selectedCountryText = new TextView(context);
    addView(selectedCountryText);
    defaultCountry = byIso(Locale.getDefault().getCountry());
    if (defaultCountry == null) defaultCountry = byIso(DEFAULT_ISO_COUNTRY);
    setSelectedCountry(defaultCountry);
  }

  public List<Country> getAllCountries(Context context) {
    List<Country> countries = new ArrayList<>();
    for (String[] c : COUNTRIES) countries.add(new Country(c[0], c[1], c[2]));
    return countries;
  }

  private Country byIso(String iso) {
    for (Country c : getAllCountries(getContext())) {
      if (c.getIso().equalsIgnoreCase(iso)) return c;
    }
    return null;
  }

  private void setSelectedCountry(Country country) {
    selectedCountry = country;
    if (hideNameCode) {
      selectedCountryText.setText("+" + country.getPhoneCode());
    } else {
      selectedCountryText.setText("(" + country.getIso() + ") +" + country.getPhoneCode());
    }
  }

  /**
   * Sets the selected country from the device's time zone. The JVM has no time-zone-to-country
   * table, so this takes the library's fallback: the country of the device locale.
   */
  public void enableSetCountryByTimeZone(boolean isEnabled) {
    if (isEnabled) setSelectedCountry(defaultCountry);
  }

  public boolean isHideNameCode() {
    return hideNameCode;
  }

  public String getDefaultCountryName() {
    return defaultCountry.getName();
  }

  public String getDefaultCountryCode() {
    return defaultCountry.getPhoneCode();
  }

  public String getSelectedCountryCode() {
    return selectedCountry.getPhoneCode();
  }

  public String getSelectedCountryCodeWithPlus() {
    return "+" + getSelectedCountryCode();
  }

  public String getSelectedCountryNameCode() {
    return selectedCountry.getIso().toUpperCase();
  }

  public void setCountryForPhoneCode(int countryCode) {
    for (Country c : getAllCountries(getContext())) {
      if (c.getPhoneCode().equals(String.valueOf(countryCode))) {
        setSelectedCountry(c);
        return;
      }
    }
    setSelectedCountry(defaultCountry);
  }
}
