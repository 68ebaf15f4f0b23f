/*
 * Performs SDK initialization as a Runnable. It wires a new transceiver into the native core and
 * builds a JSON lock-data document from processing parameters, paths, license bytes and device
 * info. It passes that document and a bundled resource asset to CoreWrapper.initialize, then
 * parses the JSON answer into scenarios, license details, init status and core metadata. Each
 * outcome is handed back through the main-thread executor captured in the constructor: a
 * CallbackRunnable when the context is gone or the answer cannot be parsed, otherwise a
 * DatabaseTask with the parsed results.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import com.ralnevio.common.ble.Adb;
import com.ralnevio.common.ble.BLEWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Executor;

import app.params.ChipCommand;
import documents.DocumentList;
import support.JsonHelper;
import support.RfidReaderState;
import model.IssuerData;
import log.SdkLogger;
import model.Scenario;
import androidx.core.content.ContextCompat;
import tools.BleLicenseReader;
import utils.ReflectionUtils;
import tools.ScenarioRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InitTask implements Runnable {

    public final ReaderTransceiverAdapter sender;
    /**
     * Held weakly so a pending task does not keep the caller's Context alive; run() checks whether
     * it has been collected before using it.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Main-thread executor from ContextCompat; every result is posted through it, so callbacks
     * reach the main thread whichever thread runs run().
     */
    public final Executor executor;
    public final ChipCommand initParams;

    public InitTask(Context context, ChipCommand params, ReaderTransceiverAdapter sender) {
        this.contextRef = new WeakReference<>(context);
        this.initParams = params;
        this.sender = sender;
        this.executor = ContextCompat.getMainExecutor(context);
        // Constructing the task also records whether the device has NFC at all, since a null
        // default adapter means no NFC hardware.
        RfidReaderState.nfcSupported = NfcAdapter.getDefaultAdapter(context) != null;
    }

    @Override
    public void run() {
        DocumentReaderCore.getInstance().logger.info("doInBackground initialization in InitTask");
        // The transceiver is installed both on the native core, wrapped in an adapter and set via
        // reflection, and on DocumentReaderCore, before the context check, so it is in place even
        // if initialization stops early.
        UniversalDataTransceiver transceiver = new UniversalDataTransceiver();
        Object core = CoreWrapper.getCore();
        ReaderTransceiverAdapter coreSender = new ReaderTransceiverAdapter(transceiver);
        // Registers the sender on the core object through reflection
        ReflectionUtils.invoke(core, ReflectionUtils.findMethod(core, "SetSender", Object.class), coreSender);

        DocumentReaderCore.getInstance().transceiver = transceiver;

        Context context = this.contextRef != null ? this.contextRef.get() : null;
        // If the Context has been collected, initialization stops and a CallbackRunnable with code
        // 0 is posted instead of a result.
        if (context == null) {
            executor.execute(new CallbackRunnable(this, 0));
            return;
        }
        String storagePath = DocumentReaderCore.getInstance().externalPath;
        String resourcesAssetPath = DocumentReaderCore.getInstance().regulaPath;
        JSONObject lockDataObject = new JSONObject();
        byte[] payload = null;

        long mobileConnectionPeerId = 0;

        JSONObject extendedParams = new JSONObject();
        try {
            // Starts from the current processing parameters; if their JSON does not parse, the
            // empty object is kept and a warning logged.
            extendedParams = new JSONObject(DocumentReaderCore.getInstance().processParams.toJson());
        } catch (JSONException e) {
            DocumentReaderCore.getInstance().logger.warn(e);
        }
        JsonHelper.put(extendedParams, "delayedNNLoad", initParams.connected);

        // An explicit name in the parameters overrides the default resource path as the
        // application path.
        String payloadPath = initParams.name != null ? initParams.name : resourcesAssetPath;

        JSONObject initLicenseObject = new JSONObject();
        try {
            initLicenseObject.put("applicationPath", payloadPath);
            initLicenseObject.put("storagePath", (storagePath));
        } catch (Exception e) {
            DocumentReaderCore.getInstance().logger.error(e);
        }

        // initParam and systemInfo are stored as JSON strings inside the lock data, while
        // processParam is stored as a nested object.
        JsonHelper.putString(lockDataObject, "initParam", initLicenseObject.toString());
        JsonHelper.put(lockDataObject, "processParam", extendedParams);

        JsonHelper.put(lockDataObject, "blacklist", initParams.response);

        JSONObject systemInfo = new JSONObject();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = prefs.getString("RGLUserID", null);
        // The user id is computed once, as a name-based UUID of ANDROID_ID, so it is deterministic
        // for the same ANDROID_ID value, and is then cached in default preferences.
        if (userId == null) {
            userId = UUID.nameUUIDFromBytes(
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                            .getBytes()).toString();
            prefs.edit().putString("RGLUserID", userId).apply();
        }
        try {
            BLEWrapper bleWrapper = initParams.wrapper;
            // License bytes come from the BLE device when a wrapper is present, which also adds
            // its formatted hardware id; only without a wrapper is the payload from the params
            // used.
            if (bleWrapper != null) {
                payload = BleLicenseReader.readLicense(bleWrapper);
                mobileConnectionPeerId = bleWrapper.getHardwareId();
                systemInfo.put("torchId", Adb.formatHardwareId(mobileConnectionPeerId));
            } else {
                if (initParams.payload != null) {
                    payload = initParams.payload;
                }
            }
            if (payload != null) {
                // Raw license bytes are Base64-encoded without line breaks so they fit in a single
                // JSON string value.
                systemInfo.put("license", Base64.encodeToString(payload, Base64.NO_WRAP));
            }
            if (initParams.supported != null) {
                systemInfo.put("licenseUpdate", initParams.supported);
            }
            systemInfo.put("userId", userId);
            systemInfo.put("apiVersion", "7.7.11452");
            systemInfo.put("deviceModel", Build.BRAND + " " + Build.MODEL);
        } catch (JSONException e) {
            // A JSONException stops filling systemInfo at that point; whatever was put so far is
            // still sent.
            SdkLogger.logError(e);
        }
        JsonHelper.putString(lockDataObject, "systemInfo", systemInfo.toString());

        String lockdata = lockDataObject.toString();
        byte[] resource = null;
        try {
            // The bundled resource is read whole; if it cannot be opened, resource stays null and
            // initialization still proceeds.
            InputStream is = context.getAssets().open("Regula/resource.dat");
            resource = new byte[is.available()];
            is.read(resource);
            is.close();
        } catch (IOException e) {
            DocumentReaderCore.getInstance().logger.warn(e);
        }


        // Native initialization returns its result as a JSON string, and all later state is
        // derived from it.
        String licenseData = CoreWrapper.initialize(context, 12100, resource, lockdata);

        DocumentReaderCore.getInstance().logger.info("License result: " + licenseData);

        JSONObject licenseResponse = null;

        try {
            licenseResponse = new JSONObject(licenseData);
        } catch (Exception e) {
            DocumentReaderCore.getInstance().logger.error(e);
        }

        // An unparsable answer posts a CallbackRunnable with code 1 and skips all further parsing.
        if (licenseResponse == null) {
            executor.execute(new CallbackRunnable(this, 1));
            return;
        }

        ArrayList<Scenario> scenarios = new ArrayList<>();
        JSONArray scenarioArray = licenseResponse.optJSONArray("scenario");
        // Each scenario entry is a JSON string; entries that fail to parse are logged and skipped,
        // while valid ones go both to the global ScenarioRegistry, created lazily on the first
        // entry, and to the session list.
        if (scenarioArray != null) {
            for (int i = 0; i < scenarioArray.length(); i++) {
                String json = scenarioArray.optString(i);
                if (ScenarioRegistry.scenarios == null) {
                    ScenarioRegistry.scenarios = new ArrayList<>();
                }

                Scenario scenario;
                try {
                    JSONObject scenarioJson = new JSONObject(json);
                    String description = scenarioJson.optString("desc");
                    int multiPageOff = scenarioJson.optInt("multiPageOff");
                    String name = scenarioJson.optString("name");
                    String caption = scenarioJson.optString("caption");
                    int frameOrientation = scenarioJson.optInt("frameOrientation");
                    double frameKWHLandscape = scenarioJson.optDouble("frameKWHLandscape");
                    double frameKWHPortrait = scenarioJson.optDouble("frameKWHPortrait");
                    boolean uvTorch = scenarioJson.optBoolean("UVTorch");
                    // faceExt is numeric in the answer, and only the value 1 counts as true.
                    boolean faceExt = scenarioJson.optInt("faceExt", 0) == 1;
                    boolean seriesProcessMode = scenarioJson.optBoolean("seriesProcessMode");
                    double frameKWHDoublePageSpreadLandscape = scenarioJson.optDouble("frameKWHDoublePageSpreadLandscape");
                    double frameKWHDoublePageSpreadPortrait = scenarioJson.optDouble("frameKWHDoublePageSpreadPortrait");
                    boolean manualCrop = scenarioJson.optBoolean("manualCrop");
                    String resolution = scenarioJson.optString("resolution");
                    scenario = new Scenario(name, caption, description, multiPageOff, frameKWHLandscape,
                            frameKWHPortrait, frameKWHDoublePageSpreadPortrait, frameKWHDoublePageSpreadLandscape,
                            frameOrientation, uvTorch, faceExt, seriesProcessMode, manualCrop, resolution);
                } catch (Exception e) {
                    DocumentReaderCore.getInstance().logger.error(e);
                    scenario = null;
                }
                if (scenario != null) {
                    ScenarioRegistry.scenarios.add(scenario);
                    scenarios.add(scenario);
                }
            }
        }
        DocumentReaderCore.getInstance().sessionList.addAll(scenarios);

        DocumentReaderCore.getInstance().logger.info("API version: 7.7.11452");

        LicenseInfo nativeData = new LicenseInfo();
        NativeResult docData = new NativeResult();

        JSONObject mobLicense = licenseResponse.optJSONObject("license");
        try {
            // expiryDate arrives in seconds and is multiplied by 1000 for Date, so 1000000000
            // becomes 1000000000000 ms. If the license object is absent, the first access throws,
            // the exception is logged and nativeData keeps its defaults.
            nativeData.expiryDate = mobLicense.has("expiryDate") ? new Date(mobLicense.getLong("expiryDate") * 1000) : null;
            String countries = mobLicense.optString("countryFilter");
            if (countries != null && !countries.isEmpty()) {
                nativeData.countryFilter = new ArrayList<>();
                // countryFilter is a comma-separated list, so " US, DE" gives [US, DE]; an empty
                // string leaves the filter unset.
                for (String country : countries.split(",")) {
                    nativeData.countryFilter.add(country.trim());
                }
            }

            JSONObject additionalInfo = mobLicense.optJSONObject("info");
            // rfidAvailable is true only when an info object exists and its rfid flag is true.
            nativeData.rfidAvailable = mobLicense.has("info") && additionalInfo.optBoolean("rfid");

        } catch (Exception e) {
            DocumentReaderCore.getInstance().logger.error(e);
        }

        JSONObject mobInited = licenseResponse.optJSONObject("initialized");
        if (mobInited != null) {
            docData.featuresEnabled = mobInited.optBoolean("rfid", false);
        }

        // The license object is read again for status fields; missing fields fall back to the
        // given defaults, and a missing object leaves docData untouched.
        JSONObject status = licenseResponse.optJSONObject("license");
        if (status != null) {
            docData.message = status.optString("message", "Not checked");
            docData.showLogo = status.optBoolean("showLogo", false);
            docData.initialized = status.optBoolean("status", false);
            docData.code = status.optInt("errorCode", -1);
        }

        IssuerData issuerData = null;
        JSONObject coreInfo = licenseResponse.optJSONObject("coreInfo");
        // Core metadata is built only when coreInfo exists; otherwise null is passed on.
        if (coreInfo != null) {
            String coreMode = coreInfo.optString("CoreMode");
            String coreVersion = coreInfo.optString("CoreVersion");
            DocumentList coreDocMetadata = DocumentList.fromJson(coreInfo.optString("DocList"));
            issuerData = new IssuerData(coreVersion, coreMode, coreDocMetadata, 17);
        }

        final IssuerData finalIssuerData = issuerData;

        final LicenseInfo finalNativeData = nativeData;
        final NativeResult finalDocData = docData;

        // All parsed results go to DatabaseTask on the main executor, the only exit that carries
        // them.
        executor.execute(new DatabaseTask(this, finalNativeData, finalDocData, finalIssuerData, 5));
    }
}
