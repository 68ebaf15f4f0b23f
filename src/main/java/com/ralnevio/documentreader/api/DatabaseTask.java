/*
 * Runs one of six background jobs chosen by type, and each job reads the four generic Object
 * fields as different types: installing the database file, sending bitmaps or image data for
 * online processing, starting core initialization, downloading a database update with resume and
 * hash check, and forwarding an init result. Results leave through callbacks rather than return
 * values: ConfigTask on the main executor for the install, ResponseCallback for the requests, and
 * DbDownloader.notifyResult for the download. Fields are set once in a constructor, so a task
 * built for one type must carry objects that match that branch's casts.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.android.gms.internal.measurement.B1_2;
import com.ralnevio.documentreader.api.params.ImageInputData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import androidx.core.content.ContextCompat;

import callbacks.ReaderDelegate;
import callbacks.ResponseCallback;
import app.params.CaptureConfig;
import app.params.FieldValue;
import app.params.ChipCommand;
import download.DbDownloader;
import errors.ReaderError;
import handlers.ResultHolder;
import network.ProcessClient;
import params.RecognitionInput;
import support.ByteUtils;
import util.DbFiles;
import mitanix.core.ReaderUtils;
import model.IssuerData;

import org.json.JSONObject;

public final class DatabaseTask implements Runnable {
    /**
     * Selects the branch in run; values outside 0 to 5 make run do nothing.
     */
    public final int type;
    /**
     * Roles differ per branch: target is a DocumentReaderCore for 0 and 3, a Bitmap array for 1, a
     * RecognitionInput for 2, a DbDownloader for 4 and an InitTask for 5.
     */
    public final Object target;
    public final Object input;
    public final Object extra;
    public final Object callback;

    /**
     * Form used for the online-processing branches: the delegate goes into extra and the client
     * into callback, which is where branches 1 and 2 read them.
     */
    public DatabaseTask(DocumentReaderCore documentReaderCore, Object target, Object input, ReaderDelegate resultHandler, ProcessClient processClient, int type) {
        this.type = type;
        this.target = target;
        this.input = input;
        this.extra = resultHandler;
        this.callback = processClient;
    }

    public DatabaseTask(Object target, Object input, Object extra, Object callback, int type) {
        this.type = type;
        this.target = target;
        this.input = input;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // Fields here: target is the core, input the Context, extra an optional
                // ChipCommand and callback the DbCallback that gets the ready signal.
                String regulaPath = ((DocumentReaderCore) this.target).regulaPath;
                Context context = (Context) this.input;
                File file = new File(regulaPath + "/db.dat");
                ChipCommand licenseConfig = (ChipCommand) this.extra;
                byte[] database;
                // When licenseConfig carries data bytes, they are written straight to db.dat and
                // the version check below is skipped.
                if (licenseConfig != null && (database = licenseConfig.data) != null) {
                    try {
                        // Any exception in this write is only logged, and the ready signal below
                        // is still posted.
                        DbFiles.prepare(context, regulaPath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // The stream truncates an existing db.dat, so the new bytes fully replace
                        // it.
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        fileOutputStream.write(database);
                        fileOutputStream.close();
                    } catch (Exception e) {
                        DocumentReaderCore.getInstance().logger.error(e);
                    }
                } else {
                    int versionCode;
                    try {
                        versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        DocumentReaderCore.getInstance().logger.warn(e);
                        // Without package info the version is 0, which does not exceed a stored 0,
                        // so then a missing file decides whether to copy.
                        versionCode = 0;
                    }
                    int savedVersionCode = PreferenceManager.getDefaultSharedPreferences(context).getInt("version_code", 0);
                    // The new version is stored before the copy is tried. Example: stored 11,
                    // installed 12 gives 12 > 11 and the copy step runs; the next run compares 12
                    // > 12, false, so with the same version a failed copy is retried only while
                    // db.dat is missing.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version_code", versionCode).apply();
                    // Copy the bundled database after an app update or when it is missing
                    if (versionCode > savedVersionCode || !file.exists()) {
                        DbFiles.prepare(context, regulaPath);
                        // The asset is copied only if db.dat is absent after DbFiles.prepare
                        // returns.
                        if (!file.exists()) {
                            DocumentReaderCore.getInstance().logger.info("Copying db.dat file");
                            File dbFile = new File(regulaPath + "/db.dat");
                            try {
                                // Checking the asset listing first lets an app without the bundled
                                // file skip the copy with no error.
                                if (context.getAssets().list("Regula") != null && Arrays.asList(context.getAssets().list("Regula")).contains("db.dat")) {
                                    InputStream open = context.getAssets().open("Regula/db.dat");
                                    FileOutputStream fileOutputStream = new FileOutputStream(dbFile);
                                    byte[] buffer = new byte[1024];
                                    // Copies in 1024-byte chunks until read returns -1; an
                                    // IOException is logged and can leave db.dat partly written or
                                    // absent.
                                    for (int read = open.read(buffer); read != -1; read = open.read(buffer)) {
                                        fileOutputStream.write(buffer, 0, read);
                                    }
                                    fileOutputStream.close();
                                    open.close();
                                }
                            } catch (IOException e) {
                                DocumentReaderCore.getInstance().logger.warn(e);
                            }
                        }
                    }
                }
                // Readiness reflects whether CoreWrapper.instance is set, not whether the write or
                // copy above succeeded; the error slot is always null.
                boolean ready = CoreWrapper.instance != null;
                ContextCompat.getMainExecutor(context).execute(new ConfigTask(0, this.callback, null, ready));
                return;
            }
            case 1: {
                // Branch 1: flag 2 is Base64.NO_WRAP, so the encoded images have no line breaks.
                // Each bitmap is sent as JPEG, one element of the images array per page.
                Bitmap[] bitmaps = (Bitmap[]) this.target;
                // The images array matches bitmaps in length and order; an empty bitmaps array
                // gives an empty images array.
                String[] images = new String[bitmaps.length];
                for (int i = 0; i < bitmaps.length; i++) {
                    images[i] = Base64.encodeToString(ByteUtils.fromBitmap(bitmaps[i], null), 2);
                }
                CaptureConfig captureConfig = DocumentReaderCore.getInstance().functionality;
                FieldValue fieldValue = ReaderUtils.getScenarioInfo();
                // Branch 1 passes the encoded images in the fourth argument and null in the fifth;
                // branch 2 does the reverse with ImageInputData.
                String request = B1_2.c((RecognitionInput) this.input, captureConfig, fieldValue, images, null);
                ProcessClient processClient = (ProcessClient) this.callback;
                ReaderDelegate resultHandler = (ReaderDelegate) this.extra;
                // The delegate is wrapped in a ResponseCallback with mode 11 and handed to the
                // client together with the request.
                processClient.sendRequest(request, new ResponseCallback(resultHandler, 11));
                return;
            }
            case 2: {
                CaptureConfig captureConfig = DocumentReaderCore.getInstance().functionality;
                FieldValue fieldValue = ReaderUtils.getScenarioInfo();
                // Here target holds the RecognitionInput and input the ImageInputData array,
                // unlike branch 1 where input is the RecognitionInput.
                String request = B1_2.c((RecognitionInput) this.target, captureConfig, fieldValue, null, (ImageInputData[]) this.input);
                ProcessClient processClient = (ProcessClient) this.callback;
                ReaderDelegate resultHandler = (ReaderDelegate) this.extra;
                processClient.sendRequest(request, new ResponseCallback(resultHandler, 11));
                return;
            }
            case 3: {
                // Fields here: target is the core, input the Context, extra the ChipCommand and
                // callback the ResultHolder, all passed on to initialize.
                DocumentReaderCore documentReaderCore = (DocumentReaderCore) this.target;
                ResultHolder resultHolder = (ResultHolder) this.callback;
                ChipCommand licenseConfig = (ChipCommand) this.extra;
                Context context = (Context) this.input;
                // Branch 3 hands initialization to the core, and completion comes back through
                // DbDownloadCallback mode 1.
                documentReaderCore.initialize(context, licenseConfig, new DbDownloadCallback(documentReaderCore, resultHolder, licenseConfig, context, 1));
                return;
            }
            case 4: {
                // Downloads a database described by a JSON file and installs it under
                // directory/update, reporting each outcome to the ResultListener through
                // DbDownloader.notifyResult.
                ResultListener resultListener = (ResultListener) this.callback;
                DbDownloader dbDownloader = (DbDownloader) this.target;
                String directory = dbDownloader.directory;
                SharedPreferences sharedPreferences = ((Context) this.input).getSharedPreferences("downloadUtilSharedPrefs", 0);
                // The description URL is the base, then the ID in extra, then /db.json; for an ID
                // of "Full" it ends in "Full/db.json". A null DbDownloader.baseUrl falls back to
                // the built-in base.
                String descriptionUrl = (DbDownloader.baseUrl != null ? DbDownloader.baseUrl : "https://software.regulaforensics.com/mobile_sdk_db/") + this.extra + "/db.json";
                // lastUrl and lastHash record which file the partial download on disk belongs to,
                // and they decide below whether to resume.
                String lastUrl = sharedPreferences.getString("lastUrl", null);
                String lastHash = sharedPreferences.getString("lastHash", null);
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                HttpURLConnection connection = null;
                HttpURLConnection downloadConnection = null;
                BufferedReader bufferedReader = null;
                try {
                    connection = (HttpURLConnection) new URL(descriptionUrl).openConnection();
                    // Any status other than 200 ends the job with error 7 before anything is read
                    // or written.
                    if (connection.getResponseCode() != 200) {
                        DbDownloader.notifyResult(false, null, new ReaderError(7, "Couldn't find any database description for this ID"), resultListener);
                        return;
                    }
                    // Lines are joined without separators, so line breaks in the body are dropped
                    // before parsing.
                    bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        builder.append(line);
                    }
                    String description = dbDownloader.parseDescription(builder.toString());
                    // In jsonOnly mode nothing is downloaded: the description itself is the
                    // result, or null when it sets downloadDbJson to false. A null or empty
                    // description is still reported as success here.
                    if (dbDownloader.jsonOnly) {
                        if (description != null && !description.isEmpty()) {
                            JSONObject jsonObject = new JSONObject(description);
                            if (jsonObject.has("downloadDbJson") && !jsonObject.optBoolean("downloadDbJson")) {
                                DbDownloader.notifyResult(true, null, null, resultListener);
                                return;
                            }
                        }
                        DbDownloader.notifyResult(true, description, null, resultListener);
                        return;
                    }
                    File unfinishedFile = new File(directory + "/temp/", "db.dat_unfinished");
                    long length;
                    // The partial file's size is the resume offset; a missing file gives 0.
                    if (unfinishedFile.exists()) {
                        length = unfinishedFile.length();
                    } else {
                        length = 0L;
                    }
                    new File(directory + "/temp/").mkdirs();
                    // An empty description ends the branch here and is reported as error 7.
                    if (description == null || description.isEmpty()) {
                        DbDownloader.notifyResult(false, null, new ReaderError(7, "Couldn't find any database description for this ID"), resultListener);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(description);
                    // downloadDbJson set to false means no download is needed and the result is
                    // success with a fixed message; a missing key means download.
                    if (jsonObject.has("downloadDbJson") && !jsonObject.optBoolean("downloadDbJson")) {
                        DbDownloader.notifyResult(true, "Database is ready", null, resultListener);
                        return;
                    }
                    String url = jsonObject.optString("url");
                    String hash = jsonObject.optString("hash_sha");
                    downloadConnection = (HttpURLConnection) new URL(url).openConnection();
                    // Resuming needs both URL and hash to match the saved pair. Otherwise the new
                    // pair is saved before downloading and the partial file deleted, so a later
                    // interrupted run can resume this file.
                    if (url.equals(lastUrl) && hash.equals(lastHash)) {
                        // Resume the previous partial download of the same file
                        DocumentReaderCore.getInstance().logger.info("Continuing unfinished download from " + length + " bytes");
                        // Example: 40960 bytes on disk gives the header bytes=40960-, asking the
                        // server for the rest.
                        downloadConnection.setRequestProperty("Range", "bytes=" + length + "-");
                    } else {
                        sharedPreferences.edit().putString("lastUrl", url).putString("lastHash", hash).apply();
                        unfinishedFile.delete();
                        length = 0L;
                    }
                    downloadConnection.connect();
                    int contentLength = downloadConnection.getContentLength();
                    // Append mode puts resumed bytes after those already on disk; after the delete
                    // above it starts a new file.
                    fileOutputStream = new FileOutputStream(unfinishedFile, true);
                    inputStream = downloadConnection.getInputStream();
                    byte[] buffer = new byte[1024];
                    // Progress counts from the resume offset. With a Range request the content
                    // length covers only the rest, so the total adds the offset back: 40960 on
                    // disk plus 1000000 remaining gives 1040960.
                    double downloaded = length;
                    while (true) {
                        int read = inputStream.read(buffer);
                        // A read of 0 or -1 ends the loop; progress is reported before each chunk
                        // is written.
                        if (read <= 0) {
                            break;
                        }
                        downloaded += (double) read;
                        dbDownloader.reportProgress((int) downloaded, (int) (contentLength + length), resultListener);
                        fileOutputStream.write(buffer, 0, read);
                    }
                    DocumentReaderCore.getInstance().logger.info("Download completed, checking hash");
                    // The hash covers the whole partial file, so resumed and fresh downloads are
                    // checked the same way; only a match copies it to update/db.dat.
                    if (ByteUtils.verifyHash(unfinishedFile, hash)) {
                        DocumentReaderCore.getInstance().logger.info("Hash check completed, writing to final file");
                        new File(directory + "/update/").mkdirs();
                        ByteUtils.copy(unfinishedFile, new File(directory + "/update/db.dat"));
                        DbDownloader.notifyResult(true, null, null, resultListener);
                    } else {
                        DbDownloader.notifyResult(false, null, new ReaderError(9, "Error during downloading database, incorrect checksum value"), resultListener);
                    }
                    // Reached after a match and after a mismatch, so a bad checksum discards the
                    // partial file and the saved pair, and the next run starts from byte 0.
                    unfinishedFile.delete();
                    sharedPreferences.edit().remove("lastUrl").remove("lastHash").apply();
                } catch (Exception e) {
                    // An exception skips the cleanup above, keeping the partial file and saved
                    // pair so the next run can resume; it is reported as error 5 with the
                    // exception message.
                    DocumentReaderCore.getInstance().logger.error(e);
                    DbDownloader.notifyResult(false, null, new ReaderError(5, e.getMessage()), resultListener);
                } finally {
                    // Each resource is closed on its own and close failures are only logged, so
                    // one failure does not stop the others from closing.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (downloadConnection != null) {
                        downloadConnection.disconnect();
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            DocumentReaderCore.getInstance().logger.error(e);
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            DocumentReaderCore.getInstance().logger.error(e);
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            DocumentReaderCore.getInstance().logger.error(e);
                        }
                    }
                }
                return;
            }
            case 5:
                ((InitTask) this.target).sender.handleResult((LicenseInfo) this.input, (NativeResult) this.extra, (IssuerData) this.callback);
                return;
        }
    }
}
