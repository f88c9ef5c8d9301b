/*
 * Builds JSON request bodies for the ad server and runs them as background tasks, and also runs a
 * task that downloads ad files. Each send or request method gathers identifiers into a JSONObject,
 * picks a URL from AdConfig and starts a NetworkTask. That task posts the body and hands the
 * reply, or an error text, to AdCallbackManager.dispatchOrQueue under the given RequestType,
 * together with the ad type and medID passed in. Requests that carry no ad type pass -2.
 * startDownload runs a DownloadTask, whose outcome goes to the FileListener registered in
 * AdCallbackManager for the ad type.
 */
package com.evrazo.aos_zena2d_sdk;

import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.common.io.ByteStreams;

import com.evrazo.aos_zena2d_sdk.listener.FileListener;

public class AdRequestSender {
    private static AdRequestSender instance;

    public static AdRequestSender getInstance() {
        if (instance == null) {
            instance = new AdRequestSender();
        }
        return instance;
    }

    /**
     * Null arguments are left out.
     */
    private JSONObject buildParams(String adid, String medid, String bidid, String url) {
        // Each key is set once, so accumulate acts like put; a JSONException is only printed, and
        // the object built so far is returned.
        JSONObject param = new JSONObject();
        try {
            if (adid != null) {
                param.accumulate("ADID", adid);
            }
            if (medid != null) {
                param.accumulate("MedID", medid);
            }
            if (bidid != null) {
                param.accumulate("BidID", bidid);
            }
            if (url != null) {
                param.accumulate("URL", url);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return param;
    }

    void sendClick(int type, String adID, String medID, String bidID, String url, String coord, AdCallbackManager.RequestType requestType) {
        // Click bodies carry URL and Coord on top of the ids; watch bodies carry Coord but no URL.
        JSONObject params = buildParams(adID, medID, bidID, url);
        Utils.accumulateValue(params, "Coord", coord);
        // The URL is the server base joined directly with the path; no separator is added here.
        String serverUrl = AdConfig.getServerUrl() + AdConfig.getClickPath();
        String sendData = params.toString();
        // type and medID come back to the listener with the reply.
        NetworkTask task = new NetworkTask(type, medID, serverUrl, requestType);
        task.execute(sendData);

    }

    void sendWatch(int type, String adID, String medID, String bidID, String coord, AdCallbackManager.RequestType requestType) {
        JSONObject params = buildParams(adID, medID, bidID, null);
        Utils.accumulateValue(params, "Coord", coord);
        String serverUrl = AdConfig.getServerUrl() + AdConfig.getWatchPath();
        String sendData = params.toString();
        NetworkTask task = new NetworkTask(type, medID, serverUrl, requestType);
        task.execute(sendData);

    }

    /**
     * Config requests send only ADID, and they pass -2 and a null medID back with the reply.
     */
    void sendConfigRequest(String adID, AdCallbackManager.RequestType callback) {
        JSONObject params = buildParams(adID, null, null, null);
        String serverUrl = AdConfig.getServerUrl() + AdConfig.getConfigPath();
        String sendData = params.toString();
        NetworkTask task = new NetworkTask(-2, null, serverUrl, callback);
        task.execute(sendData);

    }

    /**
     * Posts to the same ready path as sendReady, but with an empty Product and -2 as the type, so
     * the reply comes back without an ad type.
     */
    void sendConnect(String adID, String medID, AdCallbackManager.RequestType callback) {
        JSONObject params = buildParams(adID, medID, null, null);
        Utils.accumulateValue(params, "Product", "");
        Utils.accumulateValue(params, "InstallTime", AdManager.getInstance().getInstallTime());
        Utils.accumulateValue(params, "Band", AdManager.getInstance().getRadioVersion());
        // Index 1 plus the offset of two selects "AOS" from PlatformNames.
        Utils.accumulateValue(params, "Platform", PlatformNames.getPlatformName(1));
        Utils.accumulateValue(params, "DeviceInfo", AdManager.getInstance().getDeviceInfo());
        Utils.accumulateValue(params, "SDKVersion", "1.3.1");
        Utils.accumulateValue(params, "Country", Locale.getDefault().getCountry());
        String serverUrl = AdConfig.getServerUrl() + AdConfig.getReadyPath();
        String sendData = params.toString();
        NetworkTask task = new NetworkTask(-2, medID, serverUrl, callback);
        task.execute(sendData);

    }

    /**
     * location is the final path. The bytes go to location plus ".tmp" until onPostExecute renames
     * them, and id comes back unchanged as the request code.
     */
    void startDownload(String fileUrl, String location, AdCallbackManager.AdType type, View view, int id) {
        DownloadTask task = new DownloadTask(type, view, id, fileUrl);
        task.execute(location);

    }

    /**
     * Returns false and sends nothing when the API URL is empty; otherwise it returns true as soon
     * as the task is started, before any reply arrives.
     */
    public boolean requestMyInfo(String adID, AdCallbackManager.RequestType callback) {
        String ethUrl = AdConfig.getApiUrl();
        if ("".equals(ethUrl)) return false;

        JSONObject params = new JSONObject();
        Utils.accumulateValue(params, "ADID", adID);
        String sendData = params.toString();
        String apiUrl = ethUrl + "/ad-eth-getmyinfo";
        NetworkTask task = new NetworkTask(-2, null, apiUrl, callback);
        task.execute(sendData);

        return true;
    }

    void sendImpression(int type, String adID, String medID, String bidID, AdCallbackManager.RequestType callback) {
        JSONObject params = buildParams(adID, medID, bidID, null);
        String serverUrl = AdConfig.getServerUrl() + AdConfig.getImpressionPath();
        String sendData = params.toString();
        NetworkTask task = new NetworkTask(type, medID, serverUrl, callback);
        task.execute(sendData);

    }

    /**
     * Same body and path as sendImpression, except that the reply carries -2 instead of an ad
     * type.
     */
    void sendConnectImpression(String adID, String medID, String bidID, AdCallbackManager.RequestType callback) {
        JSONObject params = buildParams(adID, medID, bidID, null);
        String serverUrl = AdConfig.getServerUrl() + AdConfig.getImpressionPath();
        String sendData = params.toString();
        NetworkTask task = new NetworkTask(-2, medID, serverUrl, callback);
        task.execute(sendData);

    }

    /**
     * Sends ADID, the platform name and the address to the put-address endpoint; like
     * requestMyInfo, it returns false without sending when the API URL is empty.
     */
    public boolean requestPutAddress(String adID, String address, AdCallbackManager.RequestType callback) {
        String ethUrl = AdConfig.getApiUrl();
        if (("").equals(ethUrl)) return false;

        JSONObject params = new JSONObject();
        Utils.accumulateValue(params, "ADID", adID);
        Utils.accumulateValue(params, "Platform", PlatformNames.getPlatformName(1));
        Utils.accumulateValue(params, "Address", address);
        String sendData = params.toString();
        String apiUrl = ethUrl + "/ad-eth-putaddress";
        NetworkTask task = new NetworkTask(-2, null, apiUrl, callback);
        task.execute(sendData);

        return true;
    }

    void sendReady(int type, String adID, String medID, AdCallbackManager.RequestType callback) {
        JSONObject params = buildParams(adID, medID, null, null);
        // type 0 gives "BANNER", 1 "INTERSTITIAL", 2 "VIDEO". Values outside -2..3 throw
        // ArrayIndexOutOfBoundsException.
        Utils.accumulateValue(params, "Product", ProductNames.getProductName(type));
        Utils.accumulateValue(params, "InstallTime", AdManager.getInstance().getInstallTime());
        Utils.accumulateValue(params, "Band", AdManager.getInstance().getRadioVersion());
        Utils.accumulateValue(params, "Platform", PlatformNames.getPlatformName(1));
        Utils.accumulateValue(params, "DeviceInfo", AdManager.getInstance().getDeviceInfo());
        Utils.accumulateValue(params, "SDKVersion", "1.3.1");
        Utils.accumulateValue(params, "Country", Locale.getDefault().getCountry());
        String serverUrl = AdConfig.getServerUrl() + AdConfig.getReadyPath();
        String sendData = params.toString();
        NetworkTask task = new NetworkTask(type, medID, serverUrl, callback);
        task.execute(sendData);

    }

    /**
     * Same body and path as sendAdRequest; only the type returned with the reply differs, -2 here.
     */
    void sendConnectRequest(String adID, String medID, String bidID, AdCallbackManager.RequestType callback) {
        JSONObject params = buildParams(adID, medID, bidID, null);
        String serverUrl = AdConfig.getServerUrl() + AdConfig.getRequestPath();
        String sendData = params.toString();
        NetworkTask task = new NetworkTask(-2, medID, serverUrl, callback);
        task.execute(sendData);

    }

    void sendAdRequest(int type, String adID, String medID, String bidID, AdCallbackManager.RequestType callback) {
        JSONObject params = buildParams(adID, medID, bidID, null);
        String serverUrl = AdConfig.getServerUrl() + AdConfig.getRequestPath();
        String sendData = params.toString();
        NetworkTask task = new NetworkTask(type, medID, serverUrl, callback);
        task.execute(sendData);

    }

    /**
     * ether is sent as given, as a string field named Ether, with no check on its format.
     */
    public boolean requestWithdraw(String adID, String ether, AdCallbackManager.RequestType callback) {
        String ethUrl = AdConfig.getApiUrl();
        if ("".equals(ethUrl)) return false;

        JSONObject params = new JSONObject();
        Utils.accumulateValue(params, "ADID", adID);
        Utils.accumulateValue(params, "Ether", ether);
        String sendData = params.toString();
        String apiUrl = ethUrl + "/ad-eth-withdraw";
        NetworkTask task = new NetworkTask(-2, null, apiUrl, callback);
        task.execute(sendData);

        return true;
    }

    /**
     * Downloads into "<location>.tmp", then renames the file, registers it with AdRefresher and
     * notifies the FileListener for its ad type.
     */
    class DownloadTask extends BackgroundTask<String, File> {
        private View view;
        private AdCallbackManager.AdType adType;
        /**
         * Set only by onError; once it is true, the copy loop stops and onPostExecute skips the
         * rename and the ready callback.
         */
        private Boolean cancelled;
        private int requestCode;
        private String url;

        DownloadTask(AdCallbackManager.AdType adType, View view, int requestCode, String url) {
            super();
            this.cancelled = false;
            this.adType = adType;
            this.view = view;
            this.requestCode = requestCode;
            this.url = url;
        }

        /**
         * Reports the failure text and request code to the FileListener of this ad type, if one is
         * registered, and drops the view so it is not held after a failure.
         */
        private void onError(Exception e) {
            Log.d("zena2d", "onError : " + e);
            this.cancelled = true;
            if (adType != null) {
                FileListener callback = AdCallbackManager.getInstance().getDownloadCallback(adType);
                if (callback != null) {
                    callback.onDownloadFailed(e.getMessage(), requestCode);
                }
            }
            this.view = null;
        }

        @Override
        protected void onPreExecute() {
        }

        // Resumes into a ".tmp" file, skipping the bytes already on disk
        @Override
        protected File doInBackground(String filepath) {
            InputStream input = null;
            OutputStream output = null;
            File file = new File(filepath + ".tmp");
            Log.d("zena2d", "DownloadTask : " + url);
            try {
                URL fileUrl = new URL(url);
                input = fileUrl.openStream();
                // Skipping length bytes of the full stream keeps what earlier runs wrote, so the
                // append continues the file. Guava's skipFully throws EOFException when the stream
                // is shorter, and that lands in onError.
                ByteStreams.skipFully(input, file.length());
                output = new FileOutputStream(file, true);
                byte[] data = new byte[8192];
                int count;
                // read returns -1 at end of stream, which ends the loop; cancelled is checked
                // before each chunk is written.
                while ((count = input.read(data)) > 0) {
                    if (!cancelled)
                        output.write(data, 0, count);
                    else
                        break;
                }
                output.flush();
            } catch (Exception ex) {
                this.onError(ex);
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ex) {
                    this.onError(ex);
                }
            }
            // The file is returned even after an error; onPostExecute relies on cancelled, not on
            // a null result, to tell a failure apart.
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            if (!cancelled && result != null) {
                Log.d("zena2d", "onPostExecute : file");
                // Removing ".tmp" from the path gives back the location passed to startDownload.
                File file = new File(result.getPath().replace(".tmp", ""));
                result.renameTo(file);
                // The renamed file is registered with AdRefresher before the listener hears of it.
                AdRefresher.getInstance().addFile(file);
                if (adType != null) {
                    FileListener callback = AdCallbackManager.getInstance().getDownloadCallback(this.adType);
                    if (callback != null) {
                        callback.onFileReady(file, this.view, this.requestCode);
                    }
                }
                this.view = null;
            }
        }
    }

    class NetworkTask extends BackgroundTask<String, String> {
        private String url;
        /**
         * Set by onNetworkError; onPostExecute returns early when it is true, so a failed request
         * is never also reported as a success.
         */
        private Boolean cancelled;
        private AdCallbackManager.RequestType requestType;
        /**
         * Echoed unchanged to the listener with the reply, as is medID.
         */
        private int type;
        private String medID;

        NetworkTask(int type, String medID, String url, AdCallbackManager.RequestType requestType) {
            super();
            this.cancelled = false;
            this.type = type;
            this.medID = medID;
            this.url = url;
            this.requestType = requestType;
        }

        /**
         * cancelled is set before the dispatch, so this always reports a failure with the error
         * text as the message. A failure while closing calls this only when no failure was
         * reported yet, so one request yields one failure callback.
         */
        private void onNetworkError(Exception e, String message) {
            e.printStackTrace();
            Log.d("zena2d", message + " : " + e.getMessage());
            this.cancelled = true;
            AdCallbackManager.getInstance().dispatchOrQueue(requestType, type, medID, message, !cancelled);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String data) {
            String response = null;
            Log.d("zena2d", "NetworkTask : " + url);
            Log.d("zena2d", data);

            HttpURLConnection conn = null;
            OutputStream output = null;
            BufferedReader reader = null;
            try {
                URL httpUrl = new URL(url);
                conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                // Asking for output makes HttpURLConnection send the JSON body with POST.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                // The body is encoded as UTF-8, and the reply is decoded the same way.
                byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
                output = conn.getOutputStream();
                output.write(dataBytes);
                output.close();

                // getInputStream throws an IOException for an HTTP error status such as 404 or
                // 500, so such replies are reported through onNetworkError rather than as a
                // success.
                conn.getResponseCode();
                InputStream stream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                StringBuilder builder = new StringBuilder();
                String line;
                // readLine strips line breaks, so a reply spread over several lines is joined
                // without separators.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                response = builder.toString();
                Log.d("zena2d", "Response : " + response);
            } catch (ConnectException e) {
                this.onNetworkError(e, "ConnectException : " + e.getLocalizedMessage());
            } catch (SocketTimeoutException e) {
                this.onNetworkError(e, "SocketTimeoutException : " + e.getLocalizedMessage());
            } catch (IOException e) {
                this.onNetworkError(e, "IOException : " + e.getLocalizedMessage());
            } catch (Exception e) {
                this.onNetworkError(e, "Exception : " + e.getLocalizedMessage());
            } finally {
                if (conn != null)
                    conn.disconnect();
                try {
                    if (output != null)
                        output.close();
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                    if (!cancelled) this.onNetworkError(e, "IOException");
                }
            }

            // Null after any failure; onPostExecute then returns before dispatching.
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (cancelled) return;

            AdCallbackManager.getInstance().dispatchOrQueue(requestType, type, medID, response, !cancelled);
        }
    }
}
