/*
 * Performs blocking HTTP and HTTPS requests and returns each response body as one string with its
 * line breaks removed. Each request method stores the connection it opens in httpConn, so a caller
 * on another thread can abort the request through disconnectQuietly. postForm also keeps its
 * connection in httpsConn. Failures come back in the return value, not as exceptions: the
 * exception's text, "Done" when a GET response cannot be read, or null in one case in fetchPage.
 * Callers have to tell these apart from real page content.
 */
package bravetor.trainrunningstatus.Live_Train;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkClient {



    /**
     * Holds the last connection opened by any request method and is never reset, so after a
     * request ends it still refers to that finished connection.
     */
    private HttpURLConnection httpConn = null;
    /**
     * Set only by postForm, whose finally block disconnects it.
     */
    private HttpsURLConnection httpsConn = null;

    /**
     * Sends a GET with a browser User-Agent and a Referer, which is skipped when referer is the
     * empty string. It returns exception text if the URL cannot be parsed or opened, and null for
     * a non-Exception Throwable at that step. It returns "Done" for any failure while sending or
     * reading, including a null referer, since the equals call then throws inside the second try.
     */
    public String fetchPage(String url, String referer)
    {
        HttpURLConnection connection;
        try
        {
            URL u = new URL(url);
            // The cast only fails for schemes whose connection is not an HttpURLConnection; the
            // resulting ClassCastException is returned as text by the catch below.
            httpConn = connection = (HttpURLConnection)u.openConnection();
        }
        catch (Exception ex)
        {
            return ex.toString();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return null;
        }

        String result="Done";

        StringBuilder sb = new StringBuilder();

        try
        {
            if(!referer.equals(""))
                connection.setRequestProperty("Referer", referer);
            connection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36");

            // getInputStream sends the request. For error status codes it throws, so a 404 or 500
            // reply ends in the catch and yields "Done" rather than the error page.
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            result = sb.toString();
            connection.disconnect();

        }
        catch (Throwable t)
        {
            result = "Done";
            connection.disconnect();
        }

        return result;


    }
    /**
     * Posts params as an url-encoded form body over HTTPS and returns the joined response lines.
     * Any exception, including a ClassCastException for a non-https URL, is returned as
     * e.toString().
     */
    public String postForm(String url,String params,String referer)
    {
        String result = "";
        StringBuilder sb = new StringBuilder();

        try {

            // Create connection


            URL urlToRequest = new URL(url);
            httpConn = httpsConn = (HttpsURLConnection)
                    urlToRequest.openConnection();
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            httpsConn.setRequestMethod("POST");

            httpsConn.setRequestProperty(
                    "User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1");
            httpsConn.setRequestProperty("Accept"," text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            httpsConn.setRequestProperty("Accept-Language","en-us,en;q=0.5");

            httpsConn.setRequestProperty("Upgrade-Insecure-Requests","1");
            httpsConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            httpsConn.setRequestProperty("Referer",referer);
            // The fixed length is the byte count of params in the platform default charset, the
            // same bytes written below, so the declared length matches the body. For example,
            // "a=1&b=2" declares 7.
            httpsConn.setFixedLengthStreamingMode(params.getBytes().length);

            OutputStream out = new BufferedOutputStream(httpsConn.getOutputStream());

            out.write(params.getBytes());

            out.flush();
            out.close();



            BufferedReader in = new BufferedReader(
                    new InputStreamReader(httpsConn.getInputStream()));
            String decodedString;
            while ((decodedString = in.readLine()) != null) {
                sb.append(decodedString);
            }
            in.close();
            result = sb.toString();



        } catch (Exception e) {
            result = e.toString();
        }
        finally{
            if (httpsConn != null)
                httpsConn.disconnect();
        }
        return result;
    }

    /**
     * Disconnects the most recently stored connection and swallows every exception, including the
     * NullPointerException thrown when no request has been started yet.
     */
    public void disconnectQuietly()
    {
        try{httpConn.disconnect(); }
        catch (Exception e){}
    }

    /**
     * Same as fetchPage but for https URLs only. It returns exception text if opening fails and
     * "Done" if sending or reading fails. The finally block disconnects on every path after
     * opening, running after the return value has already been computed.
     */
    public String fetchPageSecure(String url, String referer)
    {
        HttpsURLConnection connection;
        try
        {
            URL u = new URL(url);
            httpConn = connection = (HttpsURLConnection)u.openConnection();
        }
        catch (Exception ex)
        {
            return ex.toString();
        }

        try
        {
            StringBuilder sb = new StringBuilder();

            if(!referer.equals(""))
                connection.setRequestProperty("Referer", referer);
            connection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36");

            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            return sb.toString();

        }
        catch (Throwable t)
        {
            return "Done";
        }
        finally
        {
            connection.disconnect();
        }
    }
}
