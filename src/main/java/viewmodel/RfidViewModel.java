package viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import errors.ErrorInfo;
import model.CoreResults;
import model.ResultCode;

/**
 * State of the chip-reading screen, kept across recreation: reading flag, progress text, the
 * core's notifications, the result or error, and the BLE reader's chip.
 */
public final class RfidViewModel extends AndroidViewModel {
    public final MutableLiveData<Boolean> readingState = new MutableLiveData<>();
    public final MutableLiveData<String> progress = new MutableLiveData<>();
    public final MutableLiveData<ResultCode> status = new MutableLiveData<>();
    public final MutableLiveData<CoreResults> result = new MutableLiveData<>();
    public final MutableLiveData<ErrorInfo> error = new MutableLiveData<>();
    public final MutableLiveData<Boolean> completion = new MutableLiveData<>();
    public final MutableLiveData<Boolean> notification = new MutableLiveData<>();
    public final MutableLiveData<Boolean> page = new MutableLiveData<>();
    public final MutableLiveData<ErrorInfo> request = new MutableLiveData<>();
    public final MutableLiveData<Boolean> sessionActive = new MutableLiveData<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public IUniversalNfcTag deviceTag;

    public RfidViewModel(Application application) {
        super(application);
    }

    /** Cancels pending work and forgets the session and the request error. */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        sessionActive.setValue(null);
        request.setValue(null);
    }
}
