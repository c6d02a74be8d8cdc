// Stand-in helper for the Firebase client SDKs' threading: their results come back through real
// play-services Tasks, completed on the main thread. The work runs in a Runnable posted to the
// main Looper and its result (or exception) completes the Task.
package gameserver;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public class MainThread {

    public static <T> Task<T> answer(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
