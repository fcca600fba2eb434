/*
 * Fetches a URL's body as text off the main thread and hands the outcome back on the given
 * activity's UI thread. Each sendRequest call starts its own thread, opens the connection with
 * 8-second connect and read timeouts, and reads the whole response. It then posts onFinish with
 * the text, or onError with whatever exception stopped it, through Activity.runOnUiThread, so
 * listener code may touch views directly.
 */
package cn.sh;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManage {

    /**
     * Callbacks arrive on the activity's UI thread, and one of the two runs per request.
     */
    public interface HttpCallbackListener {
        void onFinish(String response);

        void onError(Exception e);
    }

    /** GET on a background thread; the body or the failure goes to the listener on the UI thread. */
    public static void sendRequest(final String address, final Activity activity, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so that finally can disconnect even when reading fails;
                // it stays null when the URL cannot be parsed or opened, hence the null check
                // there.
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    // Both timeouts are in milliseconds; a timeout surfaces as an exception and so
                    // goes to onError.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // an error status throws here
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    // Final so the posted Runnable can capture it.
                    final StringBuilder response = new StringBuilder();
                    String line;
                    // readLine strips line terminators and nothing is appended in their place, so
                    // a body of "a\nb" reaches onFinish as "ab".
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(response.toString());
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
