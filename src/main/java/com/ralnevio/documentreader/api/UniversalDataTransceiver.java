/*
 * Answers requests from the native core through CoreWrapper.DataTransceiver. send() dispatches on
 * the request's command number and does the matching work: an NFC APDU exchange, a random
 * identifier, a certificate or signature request, a result notification, an image decode or a
 * background network task. Each call stores a latch and a default response with command 1 in the
 * shared RequestCache under a fresh UUID key. Branches and the helper objects given that key fill
 * the entry, and the call may block on the latch before it removes both entries and returns what
 * is stored. buildCertificatesJson turns certificate or signature objects into an
 * SDK_Scenario_Step JSON string.
 */
package com.ralnevio.documentreader.api;

import android.Manifest;
import android.util.Base64;

import androidx.annotation.Keep;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import attributes.NameValueAttribute;
import certificates.CertificateState;
import handlers.RfidCallbackHandler;
import bridge.AnalyticsEvents;
import events.AttributeJsonConverter;
import models.ChallengeData;
import model.IssuerData;
import support.ByteUtils;
import support.RfidReaderState;
import cache.RequestCache;
import model.CoreResults;
import model.ResultCode;
import utils.ContextProvider;
import utils.PermissionUtils;
import utils.ReflectionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UniversalDataTransceiver implements CoreWrapper.DataTransceiver {
    /**
     * Used only by command 100; when it is null that command returns the default response with
     * command 1.
     */
    public IUniversalNfcTag nfcTag;
    /**
     * Holds the providers checked by command 102; when it is null only the KeyManagement type is
     * handled.
     */
    public CertificateState certificateState;
    /**
     * Command 101 forwards a result code only when this is non-null and otherwise does nothing.
     */
    public RfidCallbackHandler settings;

    @Keep
    @Override
    public RequestResponseData send(RequestResponseData requestResponse) throws JSONException {
        // Only the network request waits with the long timeout
        boolean isAsync = false;

        // A random UUID string keys this call's latch and response in RequestCache, so concurrent
        // calls and background helpers each find their own entry.
        String hash = UUID.randomUUID().toString();
        CountDownLatch latch = new CountDownLatch(1);

        // Decides whether to block on the latch. Commands 300, 200 and 102 wait only with the
        // INTERNET permission, and 100, 101 and 400 finish inline without waiting. Any other
        // command, such as 401, keeps this default and waits.
        boolean needWaitResult = true;
        switch (requestResponse.command) {
            case 300:
            case 200:
            case 102:
                needWaitResult = PermissionUtils.hasPermission(ContextProvider.getContext(), Manifest.permission.INTERNET);
                DocumentReaderCore.getInstance().logger.debug("Internet permission granted: " + needWaitResult);
                break;
            case 100:
            case 101:
            case 400:
                needWaitResult = false;
                break;
        }

        // Both entries are registered before any branch runs, because branches and the background
        // task look the response up by key. The default command 1 is what returns when nothing
        // overwrites it.
        RequestCache.getInstance().latches.put(hash, latch);
        RequestResponseData response = new RequestResponseData();
        response.command = 1;
        RequestCache.getInstance().responses.put(hash, response);

        DocumentReaderCore.getInstance().logger.debug("Core code command: " + requestResponse.command + ", hash: " + hash);

        switch (requestResponse.command) {
            case 300:
                if (PermissionUtils.hasPermission(ContextProvider.getContext(), Manifest.permission.INTERNET)) {
                    // CoreRunnable receives this transceiver, the request and the key, and isAsync
                    // raises the wait from 10 to 60 seconds. Without the permission nothing starts
                    // and needWaitResult is already false, so the default response returns at
                    // once.
                    CoreRunnable backgroundTask = new CoreRunnable(this, requestResponse, hash, 0);
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(backgroundTask);
                    // shutdown lets the queued task finish and then ends the thread; each request
                    // creates its own executor.
                    executor.shutdown();
                    isAsync = true;
                } else {
                    DocumentReaderCore.getInstance().logger.debug("Internet permission is not granted");
                }

                break;


            case 100: {
                RequestResponseData responseData = RequestCache.getInstance().getResponse(hash);
                responseData.command = 1;
                if (nfcTag == null) {
                    DocumentReaderCore.getInstance().logger.debug("Nfc tag is null");
                } else {
                    RequestResponseData requestResponseData = RequestCache.getInstance().getResponse(hash);
                    PaceState paceState = RfidReaderState.paceState;
                    // A pending interruption, set by the KeyManagement step of command 102, skips
                    // one exchange. The flag is cleared so the next command 100 reaches the tag
                    // again, this one returns command 1, and the break leaves the switch.
                    if (paceState != null && paceState.interrupted) {
                        DocumentReaderCore.getInstance().logger.info("Interrupted rfid reading by API");
                        requestResponseData.command = 1;
                        RfidReaderState.paceState.interrupted = false;
                        break;
                    }

                    // The request buffer is sent to the tag as an APDU command, and on success the
                    // reply becomes the response buffer with command 0.
                    byte[] response200 = nfcTag.sendApduCommand(requestResponse.buffer);
                    // A null or empty reply keeps command 1, stores the fixed two-byte buffer and
                    // marks the read as failed in RfidReaderState.
                    if (response200 == null || response200.length == 0) {
                        DocumentReaderCore.getInstance().logger.debug("Buffer from TAG is null or empty");
                        if (requestResponseData != null) {
                            requestResponseData.buffer = new byte[]{111, 0};
                        }
                        RfidReaderState.readFailed = true;
                    } else if (requestResponseData != null) {
                        DocumentReaderCore.getInstance().logger.debug("APDU response was set to response object");
                        requestResponseData.command = 0;
                        requestResponseData.buffer = response200;
                    }
                }
                break;
            }


            case 400: {
                // The identifier joins the bytes of the high 64 bits of one random UUID with the
                // low 64 bits of a second, separate UUID.
                byte[] u = ByteUtils.toBytes(UUID.randomUUID().getMostSignificantBits());
                byte[] l = ByteUtils.toBytes(UUID.randomUUID().getLeastSignificantBits());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    stream.write(u);
                    stream.write(l);
                } catch (IOException e) {
                    DocumentReaderCore.getInstance().logger.trace(e);
                }
                byte[] id = stream.toByteArray();

                RequestCache.getInstance().getResponse(hash).command = 0;
                DocumentReaderCore.getInstance().logger.debug("Guid: " + Arrays.toString(id));
                RequestCache.getInstance().getResponse(hash).buffer = id;

                break;
            }

            case 102: {
                JSONObject requestJson = null;
                String type = null;
                try {
                    // The request is read from SDK_Scenario_Step.SDK_Request, and its @Type picks
                    // the certificate kind. A JSONException leaves type null, which takes the
                    // no-wait branch.
                    JSONObject jsonObject = new JSONObject(new String(requestResponse.json, StandardCharsets.UTF_8));
                    requestJson = jsonObject.optJSONObject("SDK_Scenario_Step").optJSONObject("SDK_Request");
                    type = requestJson.optString("@Type");
                } catch (JSONException e) {
                    DocumentReaderCore.getInstance().logger.trace(e);
                }

                DocumentReaderCore.getInstance().logger.debug("Certificate type: " + type);

                JSONObject responseJson = new JSONObject();
                // Command 0 is set before dispatch, so every type returns success unless something
                // later changes it. When the request parsed, the response JSON starts as {}.
                RequestCache.getInstance().getResponse(hash).command = 0;
                if (requestJson != null) {
                    RequestCache.getInstance().getResponse(hash).json = responseJson.toString().getBytes();
                }

                CertificateState certificateState = this.certificateState;
                // KeyManagement is the only type handled without certificateState. A missing
                // provider, an unknown type or a null type clears needWaitResult, so the call
                // returns at once.
                if (type != null && (certificateState != null || type.equals("KeyManagement"))) {
                    switch (type) {
                        case "KeyManagement": {
                            // The new PaceState records the password management status and is
                            // marked interrupted, so the next command 100 returns command 1
                            // without touching the tag.
                            PaceState paceState = new PaceState();
                            paceState.passwordManagementStatus = requestJson.optInt("PwdManagementStatus");
                            RfidReaderState.paceState = paceState;
                            RfidReaderState.paceState.interrupted = true;
                            requestJson.optInt("PACEPasswordType");

                            needWaitResult = false;
                            break;
                        }
                        case "PA_Resources": {
                            // Without a PA provider no event is sent and the response returns
                            // immediately with command 0.
                            if (certificateState.paResources == null) {
                                needWaitResult = false;
                                break;
                            }

                            JSONObject issuerJson = requestJson.optJSONObject("Issuer");
                            IssuerData issuerData = null;
                            // Issuer details are optional. Each entry of
                            // Attributes.RFID_Attribute_Name becomes one attribute, with its name
                            // from Type and its value from Value.
                            if (issuerJson != null) {
                                issuerData = new IssuerData(14);

                                JSONObject dataJson = issuerJson.optJSONObject("Data");
                                if (dataJson != null) {
                                    issuerData.data = dataJson.optString("#text").getBytes();
                                }
                                issuerData.friendlyName = issuerJson.optString("FriendlyName");

                                ArrayList<NameValueAttribute> attrList = new ArrayList<>();
                                JSONObject attrObjectOuter = issuerJson.optJSONObject("Attributes");
                                if (attrObjectOuter != null) {
                                    JSONArray jsonArray = attrObjectOuter.optJSONArray("RFID_Attribute_Name");
                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String name = jsonArray.optJSONObject(i).optString("Type");
                                            String value = jsonArray.optJSONObject(i).optString("Value");

                                            NameValueAttribute atr = new NameValueAttribute();
                                            atr.name = name;
                                            atr.value = value;
                                            attrList.add(atr);
                                        }
                                        issuerData.attributes = attrList.toArray(new NameValueAttribute[0]);
                                    }
                                }
                            }

                            JSONObject serialNumberJson = requestJson.optJSONObject("SerialNumber");
                            // getBytes() here uses the platform default charset on the #text
                            // string, so the bytes are the text itself, not decoded binary.
                            byte[] serialNumber = serialNumberJson.optString("#text").getBytes();

                            // The callback goes into the PA slot of AnalyticsEvents together with
                            // the key and type, and the call then waits up to 10 seconds on the
                            // latch.
                            DbPrepareCallback pAcallback = new DbPrepareCallback(this, hash, type, 0);
                            AnalyticsEvents.paResourcesCallback = pAcallback;

                            JSONObject certificateEventJson = new JSONObject();
                            // The event looks like {"serialNumber": base64, "issuer": {"data":
                            // base64, "friendlyName": ..., "attributes": [...]}}. JSONObject.put
                            // with a null value removes the key, so "issuer" is absent when the
                            // request has no Issuer object.
                            certificateEventJson.put("serialNumber",
                                    serialNumber != null ? Base64.encodeToString(serialNumber, Base64.NO_WRAP) : null);
                            JSONObject issuerEventJson = null;
                            if (issuerData != null) {
                                issuerEventJson = new JSONObject();
                                byte[] issuerBytes = (byte[]) issuerData.data;
                                issuerEventJson.put("data",
                                        issuerBytes != null ? Base64.encodeToString(issuerBytes, Base64.NO_WRAP) : null);
                                issuerEventJson.put("friendlyName", (String) issuerData.friendlyName);
                                NameValueAttribute[] attributes = (NameValueAttribute[]) issuerData.attributes;
                                AttributeJsonConverter converter = AttributeJsonConverter.INSTANCE;
                                JSONArray attributesJson = null;
                                if (attributes != null) {
                                    attributesJson = new JSONArray();
                                    for (int i = 0; i < attributes.length; i++) {
                                        attributesJson.put(i, converter.toJson(attributes[i]));
                                    }
                                }
                                issuerEventJson.put("attributes", attributesJson);
                            }
                            certificateEventJson.put("issuer", issuerEventJson);

                            AnalyticsEvents.sendEvent(certificateEventJson, "pa_certificate_completion");

                            break;
                        }
                        case "TA_Resources": {
                            if (certificateState.taResources == null) {
                                needWaitResult = false;
                                break;
                            }

                            // For TA resources the CAR string itself is the event payload, and the
                            // callback takes the TA resources slot with index 1.
                            String CAR = requestJson.optString("CAR");
                            DbPrepareCallback taCallback = new DbPrepareCallback(this, hash, type, 1);
                            AnalyticsEvents.taResourcesCallback = taCallback;
                            AnalyticsEvents.sendEvent(CAR, "ta_certificate_completion");

                            break;
                        }
                        case "TA_Signature": {
                            if (certificateState.taSignature == null) {
                                needWaitResult = false;
                                break;
                            }

                            // Challenge data comes from the #text of the Challenge object and its
                            // attributes, renamed to the event keys data, auxPCD, challengePICC,
                            // hashPK and idPICC.
                            JSONObject childJson = requestJson.optJSONObject("Challenge");
                            ChallengeData challengeData = null;
                            if (childJson != null) {
                                challengeData = new ChallengeData(2);
                                challengeData.data = childJson.optString("#text").getBytes();
                                challengeData.auxPcd = childJson.optString("@auxPCD");
                                challengeData.challengePicc = childJson.optString("@challengePICC");
                                challengeData.hashPk = childJson.optString("@hashPK");
                                challengeData.idPicc = childJson.optString("@idPICC");
                            }

                            DbPrepareCallback sCallback = new DbPrepareCallback(this, hash, type, 2);
                            AnalyticsEvents.taSignatureCallback = sCallback;

                            JSONObject challengeJson = null;
                            if (challengeData != null) {
                                challengeJson = new JSONObject();
                                byte[] challengeBytes = (byte[]) challengeData.data;
                                challengeJson.put("data",
                                        challengeBytes != null ? Base64.encodeToString(challengeBytes, Base64.NO_WRAP) : null);
                                challengeJson.put("auxPCD", (String) challengeData.auxPcd);
                                challengeJson.put("challengePICC", (String) challengeData.challengePicc);
                                challengeJson.put("hashPK", (String) challengeData.hashPk);
                                challengeJson.put("idPICC", (String) challengeData.idPicc);
                            }

                            // The event is sent even without a Challenge object, and its payload
                            // is then null.
                            AnalyticsEvents.sendEvent(challengeJson, "ta_signature_completion");

                            break;
                        }
                        default:
                            needWaitResult = false;
                            break;
                    }
                } else {
                    needWaitResult = false;
                }

                break;
            }

            case 101: {
                // Code and value are copied into res only after both reads succeed, so a missing
                // field leaves the result code at 0 and 0.
                if (settings != null) {
                    ResultCode res = new ResultCode(0, 0);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(requestResponse.json, StandardCharsets.UTF_8));
                        int code2 = jsonObject.getInt("code");
                        int value = jsonObject.getInt("value");
                        DocumentReaderCore.getInstance().logger.debug("Core code command: " + requestResponse.command + " | code: " + code2 + " | value: " + value);
                        res.code = code2;
                        res.value = value;
                    } catch (JSONException e) {
                        DocumentReaderCore.getInstance().logger.error(e);
                    }

                    // With no results yet, an empty result set is made for the notifications.
                    if (DocumentReaderCore.getInstance().results == null) {
                        DocumentReaderCore.getInstance().results = new CoreResults();
                    }


                    // ProcessingTask runs off the caller's thread with this transceiver and the
                    // code. Command 101 never waits, so the core gets the default command 1
                    // response right away.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new ProcessingTask(this, 1, res));
                    executor.shutdown();
                }

                break;
            }

            case 401: {
                RequestResponseData responseData = RequestCache.getInstance().getResponse(hash);
                JSONObject json = new JSONObject();
                try {
                    JSONObject jsonObject = new JSONObject(new String(requestResponse.json, StandardCharsets.UTF_8));
                    String imageEncoded = jsonObject.getString("image");

                    String image2 = null;
                    try {
                        // The decoder is looked up by class name at run time, so it is optional.
                        // When it is absent or returns something other than a String, the response
                        // keeps command 1.
                        Class<?> wltDecoderClass = Class.forName("com.ralnevio.wltdecoder.WLTDecoder");
                        Method decodeMethod = ReflectionUtils.getMethod(wltDecoderClass, "decodeWTLtoImage", String.class);
                        Object result = ReflectionUtils.invoke(wltDecoderClass, decodeMethod, imageEncoded);
                        if (result instanceof String) {
                            image2 = (String) result;
                        }
                    } catch (ClassNotFoundException e) {
                        DocumentReaderCore.getInstance().logger.debug("WLTDecoder is absent. You should include WLTDecoder to your project.");
                    }

                    if (image2 != null) {
                        json.put("image", image2);

                        // A successful decode returns command 0 with the JSON {"image": decoded}.
                        responseData.command = 0;
                        responseData.json = json.toString().getBytes();
                    } else {
                        responseData.command = 1;
                    }
                } catch (JSONException e) {
                    DocumentReaderCore.getInstance().logger.error(e);
                }

                break;
            }
        }

        // Waits until the asynchronous answer counts the latch down or the timeout passes
        if (needWaitResult) {
            try {
                // Asynchronous commands get 60 seconds and all others 10. After a timeout or an
                // interruption the call goes on and returns whatever the cache holds, which may
                // still be the default command 1.
                latch.await(isAsync ? 60 : 10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                DocumentReaderCore.getInstance().logger.error(e);
            }
        }

        // The entry is read before both entries are removed, so the cache does not grow with each
        // call and the key is gone for later lookups.
        RequestResponseData result = RequestCache.getInstance().getResponse(hash);

        RequestCache.getInstance().responses.remove(hash);
        RequestCache.getInstance().latches.remove(hash);

        DocumentReaderCore.getInstance().logger.debug("Return async value for hash: " + hash);
        return result;
    }

    /**
     * Builds {"SDK_Scenario_Step": {name: [...]}} with one element per input object. PA_Resources
     * and TA_Resources expect PKDCertificate elements with Base64 Data, TA_Resources adds
     * PrivateKey, and TA_Signature expects byte arrays stored as Data. Two TA certificates give
     * {"SDK_Scenario_Step":{"TA_Certificate":[{"Data":...,"PrivateKey":...},{...}]}}.
     */
    public static String buildCertificatesJson(UniversalDataTransceiver transceiver, Object[] objects, String type) {
        JSONObject certificatesJson = new JSONObject();
        try {
            JSONArray certificatesArray = new JSONArray();
            // The array key is set inside the loop from the type, so it keeps its initial value
            // when the input is empty or the type is unrecognised.
            String name = "";

            for (Object object : objects) {
                JSONObject certificateJson = new JSONObject();

                if (type.equals("PA_Resources") || type.equals("TA_Resources")) {
                    PKDCertificate bioPkdCertificate = (PKDCertificate) object;

                    byte[] certData = bioPkdCertificate.binaryData;
                    // Null binary data leaves the key out, and an element with no fields still
                    // appears in the array as {}.
                    if (certData != null) {
                        certificateJson.put("Data", Base64.encodeToString(certData, Base64.NO_WRAP));
                    }
                }

                switch (type) {
                    case "PA_Resources": {
                        name = "PA_Certificate";
                        break;
                    }
                    case "TA_Resources": {
                        name = "TA_Certificate";

                        PKDCertificate bioPkdCertificate = (PKDCertificate) object;

                        byte[] privateKey = bioPkdCertificate.privateKey;
                        if (privateKey != null) {
                            certificateJson.put("PrivateKey", Base64.encodeToString(privateKey, Base64.NO_WRAP));
                        }
                        break;
                    }
                    case "TA_Signature": {
                        name = "TA_Signature";
                        if (object != null) {
                            // A null signature element adds {} to the array.
                            certificateJson.put("Data", Base64.encodeToString((byte[]) object, Base64.NO_WRAP));
                        }

                        break;
                    }
                }

                certificatesArray.put(certificateJson);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(name, certificatesArray);
            certificatesJson.put("SDK_Scenario_Step", jsonObject);
        } catch (JSONException e) {
            DocumentReaderCore.getInstance().logger.trace(e);
        }

        // A JSONException is only logged, so the string is still returned, as {} when the
        // exception hit before the step was added.
        String json = certificatesJson.toString();

        DocumentReaderCore.getInstance().logger.debug("Certificates json length: " + json.length());

        return json;
    }

    public UniversalDataTransceiver() {}
}
