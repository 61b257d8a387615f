// Stands in for the native (gomobile Go) methods of jalriren.ApiClient, as a Robolectric shadow (robolectric.properties:
// instrumentedPackages=jalriren, shadows=standin.ShadowApiClient). The Go library asks the provider's key-code panel
// which portal is assigned to a box: macPortal(mac, keyCode) asks the panel at com.PanelUrl._panelUrl (the stand-in
// panel of StandInServer in tests) over HTTP and returns the JSON body; a non-2xx answer or a network failure is an
// error, as Go's (string, error) result becomes a Java exception.
package standin;

import com.PanelUrl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import jalriren.ApiClient;

@Implements(ApiClient.class)
public class ShadowApiClient {
    private static final AtomicInteger REFNUMS = new AtomicInteger(1);

    // Go's NewApiClient(): a fresh object, known to Java by its refnum
    @Implementation
    protected static int __NewApiClient() {
        return REFNUMS.incrementAndGet();
    }

    // Go's (*ApiClient).MacPortal(url, mac string) (string, error); the app passes (MAC, key code)
    @Implementation
    protected String macPortal(String mac, String code) throws Exception {
        String panel = PanelUrl._panelUrl.endsWith("/") ? PanelUrl._panelUrl : PanelUrl._panelUrl + "/";
        HttpURLConnection conn = (HttpURLConnection) new URL(panel + "portal?mac=" + URLEncoder.encode(mac == null ? "" : mac, "UTF-8")
                + "&code=" + URLEncoder.encode(code == null ? "" : code, "UTF-8")).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int status = conn.getResponseCode();
            InputStream in = status / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                in.close();
            }
            String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
            if (status / 100 != 2) throw new Exception("panel answered " + status + ": " + text);
            return text;
        } finally {
            conn.disconnect();
        }
    }
}
