package app.tag.function;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;

/**
 * Creates the shared GoogleAnalytics instance lazily on the first getTracker call and routes its
 * logging to TagFunctionLog.
 */
public class TrackerManager {
	public Context context;
	public GoogleAnalytics analytics;
	
	public TrackerManager(Context context) {
		this.context = context;
	}
	
	public Tracker getTracker(String trackingID) {
		initialize();
		return analytics.getTracker(trackingID);
	}
	
	/**
	 * Precondition: getTracker has run at least once, since only initialize() sets analytics.
	 */
	public void closeTracker(Tracker tracker) {
		analytics.closeTracker(tracker.getName());
	}
	
	/**
	 * Synchronized so concurrent callers create only one instance and set its logger once, right
	 * after creation.
	 */
	public final synchronized void initialize() {
		if (analytics == null) {
			analytics = GoogleAnalytics.getInstance(context);
			analytics.setLogger(new LoggerAdapter());
		}
	}

	public static class LoggerAdapter implements Logger {
		/**
		 * NONE maps to ERROR, the quietest level available here; DEBUG and INFO both become INFO.
		 */
		public static Logger.LogLevel convertLevel(com.google.tagmanager.Logger.LogLevel level) {
			switch (level) {
				case NONE:
				case ERROR:
					return Logger.LogLevel.ERROR;

				case WARNING:
					return Logger.LogLevel.WARNING;

				case VERBOSE:
					return Logger.LogLevel.VERBOSE;
				case DEBUG:
				case INFO:
					return Logger.LogLevel.INFO;
			}

			// Fallback for any level not matched by a case above.
			return Logger.LogLevel.ERROR;
		}

		/**
		 * @param message - A message to be logged.
		 */
		@Override
		public void error(String message) {
			TagFunctionLog.error(message);
		}

		/**
		 * @param e - an exception whose information will be logged.
		 */
		@Override
		public void error(Exception e) {
			TagFunctionLog.error("", e);
		}

		/**
		 * @return level under which this logger is currently configured to operate.
		 * Will only return {@link com.google.analytics.tracking.android.Logger.LogLevel}.* constants.
		 */
		@Override
		public Logger.LogLevel getLogLevel() {
			com.google.tagmanager.Logger.LogLevel level = TagFunctionLog.getLogLevel();
			// Null falls back to ERROR, because switching on a null enum would throw.
			if (level == null)
				return Logger.LogLevel.ERROR;

			return convertLevel(level);
		}

		/**
		 * @param message - A message to be logged.
		 */
		@Override
		public void info(String message) {
			TagFunctionLog.info(message);
		}

		/**
		 * @param logLevel - Could be one of {@link com.google.analytics.tracking.android.Logger.LogLevel}.* constants.
		 */
		@Override
		public void setLogLevel(Logger.LogLevel logLevel) {
			// The level cannot be changed here; it only logs a warning and changes nothing.
			TagFunctionLog.warn("GA uses GTM logger. Please use TagManager.getLogger().setLogLevel(LogLevel) instead.");
		}

		/**
		 * @param message - A message to be logged.
		 */
		@Override
		public void verbose(String message) {
			TagFunctionLog.verbose(message);
		}

		/**
		 * @param message - A message to be logged.
		 */
		@Override
		public void warn(String message) {
			TagFunctionLog.warn(message);
		}
	}

}
