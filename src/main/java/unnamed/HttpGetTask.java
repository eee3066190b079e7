/*
 * Runs one HTTP GET on a worker and reports each step to a Handler as a message. Before the
 * request it sends what 20 with the URL. It then sends 22 with the whole body on success, or 21
 * with the exception on any failure. In the finally block the reader is closed and the task
 * removes itself from TaskManager, whatever the outcome.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class HttpGetTask extends Worker {

    private Handler handler;
    private String url;
    private String appVersion;
    private String appId;
    private UserAgentInfo userAgentInfo;

    public HttpGetTask(String url, String appVersion, String appId,
                       UserAgentInfo userAgentInfo, Handler handler) {
        this.handler = handler;
        this.url = url;
        this.appVersion = appVersion;
        this.appId = appId;
        this.userAgentInfo = userAgentInfo;
    }

    @Override
    public final void run() {
        BufferedReader rd = null;

        handler.sendMessage(Message.obtain(handler, 20, this.url));

        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Both the read timeout and the connect timeout are 10000 ms, so a stalled server ends
            // in an exception and a 21 message rather than a hung worker.
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

            HttpGet req = new HttpGet(this.url);
            // Builds name/version/appId/appVersion/Android; for example name N, version 1.2, appId
            // A and appVersion 3.0 give N/1.2/A/3.0/Android.
            req.setHeader("User-Agent", String.format("%s/%s/%s/%s/Android", userAgentInfo.getName(),
                userAgentInfo.getVersion(), appId, appVersion));
            req.setHeader("Accept-Language", "en-us");
            rd = new BufferedReader(
                new InputStreamReader(httpClient.execute(req).getEntity().getContent(), "UTF-8"));

            String line = null;
            StringBuffer sb = new StringBuffer();
            // readLine strips line breaks and they are not added back, so a multi-line body
            // arrives as one joined string.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            handler.sendMessage(Message.obtain(handler, 22,
                sb.toString()));
        } catch (RuntimeException e) {
            handler.sendMessage(Message.obtain(handler, 21, e));
        } catch (Exception e) {
            handler.sendMessage(Message.obtain(handler, 21, e));
        } finally {
            StreamUtils.closeQuietly(rd);
            // Removal runs after the reader is closed, on success and on failure alike.
            TaskManager.getInstance().remove(this);
        }
    }
}
