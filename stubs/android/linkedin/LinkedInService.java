// Stand-in for LinkedIn's OAuth 2.0 and profile service (www.linkedin.com/oauth/v2, api.linkedin.com/v2), a
// sign-in service that is not reached here: only the requests the app makes, answered with the stand-in's
// one LinkedIn account. Once installed it answers every https address of this JVM, so no run reaches an
// outside host: LinkedIn's addresses with JSON, any other with an IOException.
package linkedin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class LinkedInService extends URLStreamHandler implements URLStreamHandlerFactory {
    private static final Map<String, String> ANSWERS = new HashMap<>();

    static {
        ANSWERS.put("www.linkedin.com/oauth/v2/accessToken", "{\"access_token\":\"li-token\",\"expires_in\":5184000}");
        ANSWERS.put("api.linkedin.com/v2/me", "{\"id\":\"li-2001\",\"firstName\":{\"localized\":{\"en_US\":\"Linked\"}},"
                + "\"lastName\":{\"localized\":{\"en_US\":\"Tester\"}}}");
        ANSWERS.put("api.linkedin.com/v2/emailAddress", "{\"elements\":[{\"handle~\":{\"emailAddress\":\"linked.tester@example.com\"}}]}");
    }

    private LinkedInService() {
    }

    /** Answers https from now on; a JVM takes one handler factory, so a second call does nothing. */
    public static void install() {
        try {
            URL.setURLStreamHandlerFactory(new LinkedInService());
        } catch (Error alreadyInstalled) {
            // installed before
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return "https".equals(protocol) ? this : null;
    }

    @Override
    protected URLConnection openConnection(URL url) {
        return new Connection(url);
    }

    private static final class Connection extends HttpsURLConnection {
        Connection(URL url) {
            super(url);
        }

        @Override
        public OutputStream getOutputStream() {
            return new ByteArrayOutputStream();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            String answer = ANSWERS.get(url.getHost() + url.getPath());
            if (answer == null) throw new IOException("No outside host is reached here: " + url);
            return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public String getCipherSuite() {
            return null;
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return null;
        }

        @Override
        public Certificate[] getServerCertificates() {
            return null;
        }
    }
}
