/*
 * Calls a SOAP web service method and turns its JSON answer into a result. Callers add parameters
 * with setProperty and then call request. request checks connectivity, appends the stored token
 * when asked, wraps the parameters in an envelope, posts it, takes the text of the first return
 * element and parses it as a JSON object. Transport, XML and JSON errors become ZYException or its
 * timeout and no-network forms. A reply whose success is absent or false becomes BizFailure;
 * otherwise the data member is returned.
 */
package com.soldabex.jxd.biz;

import android.util.Base64;
import android.util.Xml;

import cn.zytec.android.utils.NetworkDetector;

import com.soldabex.jxd.AxcfApp;
import com.soldabex.jxd.AxcfConfig;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.NetWorkNotAvailableException;
import com.soldabex.jxd.biz.exception.OperationTimeOutException;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.storage.PreferenceCache;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务接口的SOAP访问：每个属性是方法元素下的一个子元素，返回的return元素中是JSON文本
 */
public class SoapProcessor {

    /**
     * These are milliseconds: 15 s to connect and 30 s to wait between reads. A timeout surfaces
     * as OperationTimeOutException.
     */
    private static final int CONNECT_TIME_OUT = 15000;
    private static final int READ_TIME_OUT = 30000;

    public enum PropertyType {
        TYPE_STRING, TYPE_INTEGER, TYPE_OBJECT
    }

    private final String service;
    private final String method;
    private final boolean withToken;
    /**
     * Holds name and text pairs in the order they were added. Each pair becomes one child element
     * of the method element, and a repeated name yields repeated elements.
     */
    private final List<String[]> properties = new ArrayList<>();

    public SoapProcessor(String service, String method, boolean withToken) {
        this.service = service;
        this.method = method;
        this.withToken = withToken;
    }

    /**
     * The value is turned into text at once. null gives an empty element; TYPE_OBJECT must be a
     * byte[] and becomes Base64 without line breaks; anything else goes through String.valueOf, so
     * the integer 42 is sent as 42.
     */
    public void setProperty(String name, Object value, PropertyType type) {
        String text;
        if (value == null) {
            text = "";
        } else if (type == PropertyType.TYPE_OBJECT) {
            text = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        } else {
            text = String.valueOf(value);
        }
        properties.add(new String[] { name, text });
    }

    public JsonElement request() throws BizFailure, ZYException {
        // This check comes before any other work, so without a network no token is added and
        // nothing is sent.
        if (!NetworkDetector.isNetworkAvailable(AxcfApp.getAppContext())) {
            throw new NetWorkNotAvailableException();
        }
        if (withToken) {
            // An absent token is read as an empty string, which is sent as an empty token element.
            setProperty("token", PreferenceCache.getToken(), PropertyType.TYPE_STRING);
        }
        String result;
        try {
            result = post(envelope());
        } catch (SocketTimeoutException e) {
            throw new OperationTimeOutException(e);
        } catch (IOException | XmlPullParserException e) {
            throw new ZYException(e);
        }

        JsonObject reply;
        try {
            // A reply that is not valid JSON, or is JSON but not an object (such as an array or a
            // bare string), ends up as ZYException.
            reply = JsonParser.parseString(result).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new ZYException(e);
        }
        if (!reply.has("success") || !reply.get("success").getAsBoolean()) {
            throw new BizFailure(reply.has("message") ? reply.get("message").getAsString() : "");
        }
        // Never returns null: a missing data member comes back as JsonNull.
        return reply.has("data") ? reply.get("data") : JsonNull.INSTANCE;
    }

    private String envelope() {
        StringBuilder sb = new StringBuilder();
        // Builds a SOAP 1.1 envelope whose method element is in the configured namespace. Property
        // names are written as element names unchanged; only the values are escaped.
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append("<ns:").append(method).append(" xmlns:ns=\"").append(AxcfConfig.WS_NAME_SPACE).append("\">");
        for (String[] property : properties) {
            sb.append('<').append(property[0]).append('>').append(escape(property[1]))
                    .append("</").append(property[0]).append('>');
        }
        sb.append("</ns:").append(method).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static String escape(String text) {
        // Ampersands are replaced first so the entities added afterwards are not escaped again.
        // a<b&c becomes a&lt;b&amp;c, whereas replacing < first would give a&amp;lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 发送请求，返回return元素中的文本
     */
    private String post(String body) throws IOException, XmlPullParserException {
        HttpURLConnection conn = (HttpURLConnection) new URL(AxcfConfig.WS_BASE_URL + service).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // SOAPAction is the namespace and the method joined by a slash, matching the method
            // element in the body.
            conn.setRequestProperty("SOAPAction", AxcfConfig.WS_NAME_SPACE + "/" + method);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // The request body is fully written and closed before the response code is read.
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 becomes an IOException carrying the code, and request
                // turns that into ZYException.
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // Only the first start tag named return is used. Its text content is the JSON
                    // reply, and the rest of the document is not read.
                    if (event == XmlPullParser.START_TAG && "return".equals(parser.getName())) {
                        return parser.nextText();
                    }
                }
                // Reached when the document ends without any return element.
                throw new IOException("no return element");
            } finally {
                in.close();
            }
        } finally {
            // This runs after the inner finally, so the input stream is closed before the
            // connection is released, on the return path and on every error path.
            conn.disconnect();
        }
    }
}
