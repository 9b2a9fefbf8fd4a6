/*
 * The caller's thread shows the dialog and builds a main-looper Handler, a worker thread runs the
 * Callable, and a posted runnable closes the dialog and calls the callback. The callback gets
 * either the result with a null error, or a null result with the caught exception.
 */
package selrabex.alchemysnap;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs a long action off the UI thread behind a progress dialog, then hands its result, or the
 * exception that it threw, back to the callback on the UI thread.
 */
public class LongRunningActionDispatcher<ResultType> {

	private final Context context;
	private final LongRunningActionCallback<ResultType> callback;

	public LongRunningActionDispatcher(Context context, LongRunningActionCallback<ResultType> callback) {
		this.context = context;
		this.callback = callback;
	}

	public void startLongRunningAction(final Callable<ResultType> action, String progressTitle, String progressMessage) {
		// The last argument makes the dialog indeterminate, so no progress figures are shown.
		final ProgressDialog progress = ProgressDialog.show(context, progressTitle, progressMessage, true);
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				ResultType result = null;
				Exception error = null;
				try {
					result = action.call();
				} catch (Exception e) {
					error = e;
				}
				// These are copied into finals because the posted runnable can only capture
				// effectively final locals, and result and error are each assigned twice.
				final ResultType finalResult = result;
				final Exception finalError = error;
				uiHandler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						callback.onLongRunningActionFinished(finalResult, finalError);
					}
				});
			}
		}).start();
	}
}
