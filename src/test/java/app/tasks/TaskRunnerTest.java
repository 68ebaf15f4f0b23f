package app.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnevio.core.NativeEngine;
import com.ralnevio.documentreader.api.CoreWrapper;
import com.ralnevio.documentreader.api.DocumentReaderCore;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    @After
    public void clearEngine() {
        CoreWrapper.instance = null;
    }

    /** The reader's core tasks run one at a time on its executor: once a task after them ran, they have too. */
    private static void drainCoreExecutor() throws Exception {
        ((ExecutorService) DocumentReaderCore.getInstance().core.executor).submit(() -> { }).get();
    }

    private static PKDCertificate certificate(int type, byte... data) {
        PKDCertificate certificate = new PKDCertificate();
        certificate.resourceType = type;
        certificate.binaryData = data;
        return certificate;
    }

    // TaskRunner task 27: PKD certificates reach the loaded native engine as its own certificate type
    @Test
    public void certificatesReachTheNativeEngine() throws Exception {
        CoreWrapper.prepare();
        NativeEngine engine = (NativeEngine) CoreWrapper.instance;
        DocumentReaderCore.getInstance().addPKDCertificates(new ArrayList<>(Arrays.asList(certificate(1, (byte) 7), certificate(2, (byte) 8, (byte) 9))));
        drainCoreExecutor();
        assertEquals(2, engine.certificates.size());
        assertEquals(2, engine.certificates.get(1).resourceType);
        assertArrayEquals(new byte[]{8, 9}, engine.certificates.get(1).binaryData);
    }

    // TaskRunner tasks 26 and 27: once the reader is deinitialised the engine is let go, and certificates are dropped
    @Test
    public void afterDeinitCertificatesAreDropped() throws Exception {
        CoreWrapper.prepare();
        NativeEngine engine = (NativeEngine) CoreWrapper.instance;
        engine.licenseValid = true;
        DocumentReaderCore.getInstance().deinitializeReader();
        DocumentReaderCore.getInstance().addPKDCertificates(new ArrayList<>(Arrays.asList(certificate(1))));
        drainCoreExecutor();
        assertNull(CoreWrapper.instance);
        assertFalse(engine.licenseValid);
        assertTrue(engine.certificates.isEmpty());
    }
}
