package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** One call of a module's jsmethod, as the host makes it; it keeps the results that come back. */
public class Call implements UZModuleContext.Listener {
    public final UZModuleContext context;
    /**
     * Thread-safe lists, because results can arrive on other threads while result() polls.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<JSONObject> json = new CopyOnWriteArrayList<>();

    public Call(UZWebView page, String param) throws JSONException {
        context = new UZModuleContext(new JSONObject(param), page, this);
    }

    /** Calls the module's jsmethod_<method> with the JSON param, as the host does. */
    public static Call call(Object module, UZWebView page, String method, String param) throws Exception {
        Call call = new Call(page, param);
        try {
            // The lookup is by name and needs a public method taking a UZModuleContext.
            module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, call.context);
        } catch (InvocationTargetException e) {
            // Unwraps the module's own exception. An Error as the cause fails this cast with
            // ClassCastException.
            throw (Exception) e.getCause();
        }
        return call;
    }

    @Override
    public void onResult(boolean success, JSONObject ret, JSONObject err, boolean delete) {
        // On failure json keeps err, not ret.
        json.add(success ? ret : err);
        // ret goes into an error line only when it is not null.
        results.add(success ? "success " + ret : "error " + (ret == null ? "" : ret + " ") + err);
    }

    public int count() {
        return results.size();
    }

    /** The n-th result, as "success {...}" or "error {...}"; it waits up to 10 s for it. */
    public String result(int n) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s in all. Each round runs what is posted to the
        // main looper.
        for (int i = 0; i < 1000 && results.size() <= n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On failure, the message lists the results so far.
        assertTrue("no result " + n + " in " + results, results.size() > n);
        return results.get(n);
    }

    /** The JSON of the n-th result: what success gave, or the error's err. */
    public JSONObject json(int n) throws InterruptedException {
        result(n);
        return json.get(n);
    }
}
