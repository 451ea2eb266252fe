/*
 * Routes requests to the five registered IntentHandler instances by class name.
 * sendRequestToHandler starts the service with the handler's class name in an extra, plus any
 * caller data. IntentService then runs onHandleIntent on its worker thread one intent at a time,
 * and the chosen handler answers through a local broadcast.
 */
package lv.synelor.pf.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HandlerService extends IntentService {

    private Map<String, IntentHandler> mHandlers;

    private static final String KEY_HANDLER_CLASS =
            "lv.synelor.pf.handler.service";

    public HandlerService() {
        super(HandlerService.class.getSimpleName());

        // Handlers receive this service before the system attaches its base context, so their
        // constructors must not use the context; they use it only later, inside handle.
        mHandlers = new HashMap<String, IntentHandler>();

        //register handlers
        mHandlers.put(GetRemoteMasksHandler.class.getName(), new GetRemoteMasksHandler(this));
        mHandlers.put(GetLocalPacksHandler.class.getName(), new GetLocalPacksHandler(this));
        mHandlers.put(AddLocalPackHandler.class.getName(), new AddLocalPackHandler(this));
        mHandlers.put(DeleteLocalPackHandler.class.getName(), new DeleteLocalPackHandler(this));
        mHandlers.put(AddLocalPacksBatchHandler.class.getName(), new AddLocalPacksBatchHandler(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String pclass = intent.getStringExtra(KEY_HANDLER_CLASS);
            if (!TextUtils.isEmpty(pclass)) {
                IntentHandler handler = mHandlers.get(pclass);
                // An unknown or missing class name is dropped silently, and the caller then gets
                // no broadcast.
                if(handler != null) {
                    handler.handle(intent);
                }
            }
        }
    }

    public static void sendRequestToHandler(Context context, Class<? extends IntentHandler> dest) {
        sendRequestToHandler(context, dest, null);
    }

    public static void sendRequestToHandler(Context context, Class<? extends IntentHandler> dest, Bundle data) {
        Intent intent = new Intent(context, HandlerService.class);
        intent.putExtra(KEY_HANDLER_CLASS, dest.getName());
        if(data != null) {
            // Caller data is merged after the routing key, so a KEY_HANDLER_CLASS entry in data
            // would replace it.
            intent.putExtras(data);
        }
        context.startService(intent);
    }
}
