/*
 * Receives a long-running action's result, or the exception it raised.
 */
package selrabex.alchemysnap;

public interface LongRunningActionCallback<ResultType> {
	
	public void onLongRunningActionFinished(ResultType result, Exception error);
}
