/*
 * Fetches the external photo post list on a background thread by calling a Parse cloud function,
 * then maps the reply to typed objects with Gson. The reply is serialized back to JSON and parsed
 * against a list type built once in the constructor. On any exception the error is logged and the
 * result is null, which callers must handle as a failure.
 */
package lv.synelor.pf.ui.main.pick;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseCloud;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import lv.synelor.pf.model.parse.ExternalPhotoPost;
import lv.synelor.tools.util.Logger;

public class ExternalPhotosListLoader extends AsyncTaskLoader<List<ExternalPhotoPost>> {

    private static final String LOGTAG = ExternalPhotosListLoader.class.getSimpleName();
    private final Gson mGson;
    private final Type mListType;
    
    public ExternalPhotosListLoader(Context context) {
        super(context);
        mGson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds ExternalPhotoPost objects rather than plain maps.
        mListType = new TypeToken<List<ExternalPhotoPost>>() {}.getType();
    }

    @Override
    public List<ExternalPhotoPost> loadInBackground() {
        // Stays null unless both the call and the mapping succeed.
        List<ExternalPhotoPost> result = null;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            // Called with no parameters. The SDK decodes the reply's JSON array as a List, which
            // is re-serialized so Gson can map it.
            List<?> reply = ParseCloud.callFunction("extPhotoPostList", params);
            result = mGson.fromJson(mGson.toJson(reply), mListType);
        } catch (Exception e) {
            Logger.e(LOGTAG, "Unable to load photo list", e);
        }
        return result;
    }
}
