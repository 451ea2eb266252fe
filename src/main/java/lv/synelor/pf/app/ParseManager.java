/*
 * Links the app with Parse at construction. A background thread stores the device's Android ID on
 * the installation, then asks to subscribe to a broadcast channel and to a channel named after the
 * device language. Separately, the remote config is fetched in the background and wrapped in
 * Config, which falls back to built-in defaults for absent keys. getConfig returns null until that
 * fetch's callback has run, so callers must allow for null.
 */
package lv.synelor.pf.app;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class ParseManager
{
  private static final String LOG_TAG = ParseManager.class.getSimpleName();

  /**
   * Stays null until the ParseConfig callback assigns it.
   */
  private Config mConfig;

  private Context mContext;


  ParseManager(Context context)
  {
    mContext = context.getApplicationContext();

    /* Start thread. */
    new Thread()
    {
      @Override
      public void run()
      {
        /* Blocking code. */
        try
        {
          /* Set unique device id == androidID. */
          String uniqueId = Settings.Secure.getString(context.getContentResolver(),
              Settings.Secure.ANDROID_ID);

          /* Save id to parse. */
          ParseInstallation installation = ParseInstallation.getCurrentInstallation();
          // The same Android ID is written under three key spellings, so anything reading any one
          // of them gets the value.
          installation.put("UniqueId", uniqueId);
          installation.put("uniqueID", uniqueId);
          installation.put("androidID", uniqueId);
          // save blocks on the network, which is why this runs on its own thread; a ParseException
          // is swallowed, so the subscriptions below are still attempted.
          installation.save();
        }
        catch (ParseException e)
        {
          /* Ignore it. */
        }

        /* Subscribe to "everyone" channel */
        ParsePush.subscribeInBackground("", new SaveCallback()
        {
          // The empty channel name is the one the log below calls the broadcast channel; the
          // outcome is only logged and nothing is retried.
          @Override
          public void done(ParseException e)
          {
            if (e == null)
            {
              Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
            }
            else
            {
              Log.e("com.parse.push", "failed to subscribe for push", e);
            }
          }
        });

        /* Subscribe to the device language channel. */
        ParsePush.subscribeInBackground(Locale.getDefault().getLanguage().toLowerCase(), new SaveCallback()
        {
          // Reports on the language channel, named by the default locale's language code in lower
          // case, e.g. "lv" on a Latvian device.
          @Override
          public void done(ParseException e)
          {
            if (e == null)
            {
              Log.d("com.parse.push", "successfully subscribed to the localized broadcast channel.");
            }
            else
            {
              Log.e("com.parse.push", "failed to subscribe for localized push", e);
            }
          }
        });
      }
    }.start();

    /* Get config from parse. */
    ParseConfig.getInBackground(new ConfigCallback()
    {
      @Override
      public void done(ParseConfig parseConfig, ParseException e)
      {
        // Runs even when the fetch fails; Config treats a null parseConfig as "use all defaults",
        // so from then on getConfig is non-null.
        mConfig = new Config(parseConfig);
      }
    });
  }


  public Config getConfig()
  {
    return mConfig;
  }


  public static final class Config
  {
    /**
     * Values are in milliseconds: one day is 86,400,000 and three days 259,200,000.
     */
    public static final long DEFAULT_AD_TIMEOUT = TimeUnit.DAYS.toMillis(1);
    public static final long DEFAULT_PACK_AD_TIMEOUT = TimeUnit.DAYS.toMillis(3);
    public static final boolean DEFAULT_SHOW_AFTER_SHARE = false;

    private long mAdTimeout = DEFAULT_AD_TIMEOUT;
    private long mPackAdTimeout = DEFAULT_PACK_AD_TIMEOUT;
    private boolean mShowAdAfterShare = DEFAULT_SHOW_AFTER_SHARE;

    private List<String> mAdsProviders = new ArrayList<>();
    private List<String> mVideoAdsProviders = new ArrayList<>();


    public Config(ParseConfig pconfig)
    {
      // With no remote config, every field keeps its default and both provider lists stay empty;
      // otherwise each absent key falls back to the matching default.
      if (pconfig != null)
      {
        /* Ad parameters */
        mAdTimeout = pconfig.getLong("androidAdsTimeout", DEFAULT_AD_TIMEOUT);
        mPackAdTimeout = pconfig.getLong("androidPackAdsTimeout", DEFAULT_PACK_AD_TIMEOUT);
        mShowAdAfterShare = pconfig.getBoolean("androidShowAdAfterShare", DEFAULT_SHOW_AFTER_SHARE);

        /* Ad providers. */
        JSONArray array = pconfig.getJSONArray("androidAds");

        // Provider order is kept. Entries that cannot be read as strings are skipped, and a missing
        // key leaves the list empty.
        for (int i = 0; array != null && i < array.length(); ++i)
        {
          try
          {
            mAdsProviders.add(array.getString(i));
          }
          catch (JSONException ex)
          {
          }
        }

        /* Video ad provider. */
        array = pconfig.getJSONArray("androidVideoAds");
        // Same rules as the androidAds list: order kept, unreadable entries skipped, a missing key
        // leaves the list empty.
        for (int i = 0; array != null && i < array.length(); ++i)
        {
          try
          {
            mVideoAdsProviders.add(array.getString(i));
          }
          catch (JSONException ex)
          {
          }
        }
      }
    }


    public long getAdTimeout()
    {
      return mAdTimeout;
    }


    public long getPackAdTimeout()
    {
      return mPackAdTimeout;
    }


    public boolean isShowAdAfterShare()
    {
      return mShowAdAfterShare;
    }


    public List<String> getAdsProviders()
    {
      // Returns the internal list itself, so changes made by a caller change this config too.
      return mAdsProviders;
    }


    public List<String> getVideoAdsProviders()
    {
      return mVideoAdsProviders;
    }
  }
}
