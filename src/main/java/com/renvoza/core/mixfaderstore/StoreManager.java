package com.renvoza.core.mixfaderstore;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvoza.core.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton created lazily on the first getInstance call. Holds the context, store
 * starter, price and listeners.
 */
public final class StoreManager {

  @NonNull
  private static final Type priceType = new TypeToken<PriceInfo>() {
  }.getType();

  private static final long cacheDuration = TimeUnit.DAYS.toDays(2);

  @Nullable private static StoreManager instance;

  @Nullable private String packageName;

  @Nullable private Context context;
  @Nullable private StoreStarter starter;
  @Nullable private PriceInfo priceInfo;

  @NonNull private final List<String> imageUrls = new ArrayList<>();
  @NonNull private final Thread mainThread = Looper.getMainLooper().getThread();
  @NonNull private final Handler mainHandler = new Handler(Looper.getMainLooper());
  @NonNull private final List<StoreListener> listeners = new ArrayList<>();
  @NonNull private final AtomicBoolean priceLoadFailed = new AtomicBoolean(false);
  @NonNull private final Gson gson = new Gson();

  private StoreManager() {
  }

  @NonNull
  public static StoreManager getInstance() {
    if (instance == null) {
      instance = new StoreManager();
    }

    return instance;
  }

  private Locale getLocale() {
    Configuration configuration = context.getResources().getConfiguration();
    return configuration.locale;
  }

  /**
   * Null and duplicate listeners are rejected with false; the list is guarded by its own lock.
   */
  boolean addListener(StoreListener listener) {
    synchronized (listeners) {
      if (listener == null || listeners.contains(listener)) {
        return false;
      }

      return listeners.add(listener);
    }
  }

  /**
   * Returns a copy of the image urls for the store, as android.resource:// urls. Empty while the
   * package name is unknown.
   *
   * @return List of image urls
   */
  @NonNull
  List<String> getImageUrls() {
    // Built once, on the first call made after the package name is known. The order here is the
    // pager's page order.
    if (imageUrls.isEmpty() && packageName != null) {
      imageUrls.add("android.resource://" + packageName + "/" + R.drawable.mixfader_store_image_1);
      imageUrls.add("android.resource://" + packageName + "/" + R.drawable.mixfader_store_image_2);
      imageUrls.add("android.resource://" + packageName + "/" + R.drawable.mixfader_store_image_3);
    }

    // Returns a copy so callers cannot alter the cached list.
    return new ArrayList<>(imageUrls);
  }

  /**
   * Returns a price text, formatted with the device locale and the price's currency. Returns
   * null while no price is known.
   *
   * @return A price in text or null
   */
  @Nullable
  String getPriceText() {
    // Reads the field once so the null check and the formatting use the same object.
    PriceInfo priceInfo = this.priceInfo;

    if (priceInfo == null) {
      priceLoadFailed.set(true);

      return null;
    }

    // Requires context to be set, because getLocale reads its configuration.
    return priceInfo.formatPrice(getLocale());
  }

  /**
   * Keeps the application context, its package name and the starter, then starts the store.
   *
   * @param context NonNullable context.
   * @param starter NonNullable store starter.
   */
  public static void startMixfaderStore(@NonNull Context context, @NonNull StoreStarter starter) {
    StoreManager manager = getInstance();
    manager.context = context.getApplicationContext();
    manager.packageName = context.getPackageName();
    manager.starter = starter;
    manager.startStore();
  }

  void startStore() {
    // Both the starter and the context must be set, otherwise this throws.
    if (starter == null || context == null) {
      throw new IllegalStateException("The only public method is startMixfaderStore with "
          + StoreStarter.class.getName()
          + " NonNullable.");
    }

    starter.start(context);
  }

  boolean removeListener(StoreListener listener) {
    synchronized (listeners) {
      return listeners.remove(listener);
    }
  }

  public interface StoreStarter {

    /**
     * Starts fader store.
     *
     * @param context NonNullable context.
     */
    void start(@NonNull Context context);
  }

  public interface StoreListener {
  }
}
