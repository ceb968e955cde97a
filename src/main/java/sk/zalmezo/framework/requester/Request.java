package sk.zalmezo.framework.requester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One POST to a URL: form properties (the action name among them) and an optional file that
 * turns the body into multipart.
 */
public class Request {
    /** Connect and read timeout in milliseconds. */
    public static final int TIMEOUT = 30000;

    private final String url;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private String attachmentPath = "";

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return TIMEOUT;
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setActionName(String actionName) {
        setProperty("action", actionName);
    }

    /** Takes the full path of the file to upload. */
    public void setAttachmentName(String path) {
        attachmentPath = path;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    /** The urlencoded body: each value encoded as UTF-8, so the text is ASCII. */
    public String getAsText() {
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(property.getKey()).append('=').append(URLEncoder.encode(property.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }
}
