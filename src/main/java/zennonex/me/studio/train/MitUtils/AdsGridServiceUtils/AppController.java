/*
 * Records itself in a static field during onCreate and builds one Volley queue lazily, so other
 * code sends requests through AppController.getInstance().addToRequestQueue(request).
 */
package zennonex.me.studio.train.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: keeps the single instance and one Volley request queue, made on first use.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private RequestQueue getRequestQueue() {
        // Built on first use from the application context; later calls reuse the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
