/*
 * Holds a price and a currency code read from JSON and formats them for a locale, returning null
 * when the currency is missing or the price is not positive.
 */
package com.renvoza.core.mixfaderstore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

class PriceInfo {

  // Price in thousandths of the currency unit, e.g. 99990 is 99.99.
  @SerializedName("price")
  private int price;

  @Nullable @SerializedName("currency")
  private String currency;

  @Nullable
  String formatPrice(@NonNull Locale locale) {
    if (currency == null || price <= 0) {
      return null;
    }

    NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
    numberFormat.setCurrency(Currency.getInstance(currency));

    float realPrice = price * 1F / 1000;
    String priceToDisplay = numberFormat.format(realPrice);
    if (priceToDisplay == null) {
      return null;
    }

    // Drops a trailing zero-cent part: $99.00 becomes $99, while in $100,000 the ,00 is followed
    // by a digit and is kept.
    return priceToDisplay.replaceAll("\\.00(?!\\d)", "").replaceAll(",00(?!\\d)", "");
  }
}
