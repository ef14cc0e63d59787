package utils;

import android.os.AsyncTask;
import android.widget.Toast;

import com.garvevik.audiosoundsprojects.R;
import com.garvevik.audiosoundsprojects.SoundPlayerService;

import java.lang.ref.WeakReference;

/** Waits off the main thread for a stream to be prepared and tells the user when it is not. */
public class ProgressAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Steps of 200 ms up to 15000 ms make 76 checks, the last at about 15 s.
     */
    private static final int POLL_MS = 200;
    private static final int TIMEOUT_MS = 15000;

    /**
     * A weak reference keeps the service collectable; once it is collected, the wait ends as not
     * prepared.
     */
    private final WeakReference<SoundPlayerService> serviceRef;

    public ProgressAsyncTask(SoundPlayerService service) {
        serviceRef = new WeakReference<>(service);
    }

    /** Polls isPrepared every 200 ms for at most 15 s; false when the time ran out. */
    @Override
    protected Boolean doInBackground(Void... params) {
        for (int waited = 0; waited <= TIMEOUT_MS; waited += POLL_MS) {
            SoundPlayerService service = serviceRef.get();
            if (service == null) {
                return false;
            }
            if (service.isPrepared()) {
                return true;
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not prepared.
                return false;
            }
        }
        return false;
    }

    /** On the main thread: a toast when the stream was not prepared in time. */
    @Override
    protected void onPostExecute(Boolean prepared) {
        SoundPlayerService service = serviceRef.get();
        // No toast once the service is gone, since it is the only context to show one with.
        if (!prepared && service != null) {
            Toast.makeText(service, R.string.stream_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
