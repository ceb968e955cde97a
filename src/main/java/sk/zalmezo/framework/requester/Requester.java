/*
 * Sends POST requests over HttpURLConnection, either form-encoded or multipart with a file part,
 * and reads back text or a file body. Every method shares the urlConnection field, so calls must
 * follow this order: connect first, then one write method, then one read method, then
 * disconnectConnection. request() chains these steps for a single JSON exchange and picks the
 * multipart write when the request carries an attachment path. Errors are logged and turned into
 * false or null returns rather than thrown. Because one instance holds one connection at a time,
 * calls on the same instance must not overlap.
 */
package sk.zalmezo.framework.requester;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

import sk.zalmezo.framework.helpers.Logger;

public class Requester {

    /**
     * Null before connect and after a failed connect. The write methods and readFromConnection
     * test for null before using it.
     */
    protected HttpURLConnection urlConnection;

    /**
     * Failures are only logged and leave urlConnection null, so no earlier connection is reused.
     */
    public void connect(Request request) {
        // connect to service
		try {
            URL url = new URL(request.getUrl());

            Logger.log("Connecting to URL : " + request.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            // Output must be enabled for the POST body to be written through getOutputStream.
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(request.getTimeout());
            urlConnection.setReadTimeout(request.getTimeout());
            // Default body type for the plain write. The multipart write replaces this header
            // before it opens the output stream.
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestMethod("POST");
        } catch (Exception e) {
            Logger.log("Error connecting to server...");
            e.printStackTrace();
            urlConnection = null;
        }
    }

    /**
     * writeBytes keeps only the low byte of each char, so getAsText is expected to return ASCII
     * that is already URL-encoded; the decode call only makes the log readable.
     */
    public boolean writeToConnection(Request request) {
        if (urlConnection == null) {
            return false;
        }

        try {
            //send data to connection
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

            String data = request.getAsText();
            Logger.log("Writing to connection : " + URLDecoder.decode(data, "UTF-8"));

            wr.writeBytes(data);
            wr.flush();
            wr.close();
        } catch (Exception e) {
            Logger.log("Error writing to connection...");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Unlike the Request overload, this sends the string as UTF-8 bytes, so non-ASCII text
     * survives.
     */
    public boolean writeToConnection(String data) {
        if (urlConnection == null) {
            return false;
        }

        try {
            //send data to connection
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

            Logger.log("Writing to connection : " + data);

            wr.write(data.getBytes("UTF-8"));
            wr.flush();
            wr.close();
        } catch (Exception e) {
            Logger.log("Error writing to connection...");
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Copies the response body to filePath in 4 KB chunks. There is no null check here, so a
     * missing connection ends in the catch and returns false.
     */
    public boolean readDataFromConnection(String filePath) {

        try (InputStream inputStream = urlConnection.getInputStream();
             FileOutputStream outputStream = new FileOutputStream(filePath)) {

            int bytesRead = -1;
            byte[] buffer = new byte[4096];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            inputStream.close();
            outputStream.close();

        } catch (Exception e) {
            Logger.log("Error reading data from connection...");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Builds a multipart body: one text part per request property, then a part named "file"
     * holding the file bytes, then the closing delimiter. The headers must be set before
     * getOutputStream, because HttpURLConnection refuses header changes once connected.
     */
    public boolean writeToConnection(Request request, String path) {
        if (urlConnection == null) {
            return false;
        }

        try (FileInputStream fileInputStream = new FileInputStream(path)) {
            File file = new File(path);

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";


            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
            urlConnection.setRequestProperty(
                    "Content-Type", "multipart/form-data;boundary=" + boundary);
            urlConnection.setRequestProperty("file", file.getName());


            DataOutputStream outputStream =
                    new DataOutputStream(urlConnection.getOutputStream());

            Map<String, String> properties = request.getProperties();
            for (Map.Entry<String,String> property : properties.entrySet()) {
                // Each part opens with "--*****", a CRLF, a Content-Disposition header and a blank
                // line, and the value is followed by a CRLF.
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + property.getKey() + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.write((property.getValue() + lineEnd).getBytes("UTF-8"));
            }

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream
                    .write(("Content-Disposition: form-data; name=\"file\";filename=\""
                            + file.getName() + "\"" + lineEnd).getBytes("UTF-8"));
            outputStream.writeBytes(lineEnd);

            // The chunk size is the smaller of what is available and 1024. For example, a
            // 2500-byte file is read as 1024, 1024 and 452 bytes; then available is 0, so
            // bufferSize is 0, read returns 0 and the loop ends.
            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            fileInputStream.close();

            // A CRLF ends the file part, and "--*****--" marks the end of the whole body.
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Logger.log("Error writing to connection...");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Joins lines with "\n" and drops the final line break. It returns an empty string when there
     * is no connection and null when reading fails, so callers can tell those two cases apart.
     */
    public String readFromConnection() {
        String response = new String();

        if (urlConnection == null) {
            return response;
        }

        try {
            //get data from connection
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                if(!response.equals("")) {
                    response += "\n";
                }
                response += line;
                Logger.log("Received : " + line);
            }

            reader.close();
        } catch (Exception e) {
            Logger.log("Error reading from connection...");
            e.printStackTrace();
            return null;
        }

        return response;
    }

    /**
     * Does the same copy as readDataFromConnection but reports nothing back; failures are only
     * logged.
     */
    public void readFileFromConnection(String fileName) {
        try (InputStream inputStream = urlConnection.getInputStream();
             FileOutputStream outputStream = new FileOutputStream(fileName)) {

            int bytesRead = -1;
            byte[] buffer = new byte[4096];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Logger.log("Error reading file from connection...");
            e.printStackTrace();
        }
    }

    public void disconnectConnection() {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    /**
     * Returns null on a connect failure, a write failure or a response that is not JSON.
     * getAttachmentPath must not be null, and an empty string selects the form-encoded write.
     */
    public JSONObject request(Request request) {
        connect(request);

        if (urlConnection == null) {
            return null;
        }

        if (request.getAttachmentPath().equals("")) {
            if (!writeToConnection(request)) {
                disconnectConnection();
                return null;
            }
        } else {
            if (!writeToConnection(request, request.getAttachmentPath())) {
                disconnectConnection();
                return null;
            }
        }

        // An empty or non-JSON response makes the JSONObject constructor throw, which the catch
        // below turns into null.
        String response = readFromConnection();

        // The body is already held in a string, so the connection is released before parsing.
        disconnectConnection();

        //parse json string
        JSONObject jObject;
        try {
            jObject = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return jObject;
    }
}
