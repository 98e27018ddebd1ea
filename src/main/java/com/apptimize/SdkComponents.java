/*
 * Holds the objects the SDK shares, plus a started flag. Construction binds the time source into
 * the session config, using a new TimeSource when none is given, so one SessionConfig can back
 * only one instance. start may succeed once until stop clears the flag; stop then runs the Clock
 * tasks queued through addRunnable. The executor it hands out runs every submitted task on the
 * thread that submits it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The parts of the SDK that its classes share: dispatcher, session config, event router, time source,
 * error reporter, options and config file cache.
 */
public class SdkComponents {

	private Dispatcher dispatcher;

	private SessionConfig sessionConfig;

	private EventRouter eventRouter;

	private TimeSource timeSource;

	private AtomicBoolean started;

	private List<Clock> pending;

	public static int instanceCount = 0;

	public static int mode;

	private final ErrorReporter errorReporter = new ErrorReporter();

	/**
	 * Runs tasks synchronously, so a Future from submit is already complete when returned.
	 */
	private final ExecutorService executor = new CallerThreadExecutor();

	private ApptimizeOptions options = new ApptimizeOptions();

	private ConfigFileCache config;
	private static final String exceptionMessage;

	// decodes the obfuscated message text
	static {
		int[] key = {10, 24, 54, 121, 20};
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		exceptionMessage = new String(chars).intern();
	}

	public SdkComponents(Dispatcher dispatcher, SessionConfig sessionConfig, EventRouter eventRouter) {

		this(dispatcher, sessionConfig, eventRouter, null);
	}

	public SdkComponents(Dispatcher dispatcher, SessionConfig sessionConfig, EventRouter eventRouter, TimeSource timeSource) {

		started = new AtomicBoolean(false);
		pending = new ArrayList<Clock>();

		this.dispatcher = dispatcher;
		this.sessionConfig = sessionConfig;
		this.eventRouter = eventRouter;
		if (timeSource != null) {
			this.timeSource = timeSource;
		}
		else {
			this.timeSource = new TimeSource();
		}
		try {
			// setTimeSource throws IllegalStateException when the config already has a time
			// source, so reusing a session config for a second instance fails here.
			this.sessionConfig.setTimeSource(this.timeSource);
		} catch (IllegalStateException e) {
			throw e;
		}

		// Counts instances only while Clock.debugMode is set; stop reads this count.
		if (Clock.debugMode) {
			instanceCount++;
		}
	}

	public Dispatcher getDispatcher() {
		return dispatcher;
	}

	public SessionConfig getSessionConfig() {
		return sessionConfig;
	}

	public EventRouter getEventRouter() {
		return eventRouter;
	}

	public TimeSource getTimeSource() {
		return timeSource;
	}

	/**
	 * A second call before stop throws IllegalStateException; the check and the set both happen
	 * under this object's lock, so two racing calls cannot both pass.
	 */
	public synchronized void start() {
		try {
			if (started.get()) {
				throw new IllegalStateException(exceptionMessage);
			}
		} catch (IllegalStateException e) {
			throw e;
		}
		started.set(true);
	}

	public void stop() {
		// Read once on entry: when it is non-zero only the first queued task runs, and when it is
		// zero every queued task runs in the order added.
		int count = instanceCount;
		started.set(false);

		// Tasks run while the list's lock is held, so addRunnable on another thread waits until
		// they finish; the list is not cleared, so a later stop runs the same tasks again.
		synchronized (pending) {
			for (Clock diskTask : pending) {
				diskTask.run();
				if (count != 0) {
					break;
				}
			}
		}

	}

	public boolean isStarted() {
		return started.get();
	}

	public void addRunnable(Clock clock) {
		synchronized (pending) {
			pending.add(clock);
		}
	}

	public ErrorReporter getErrorReporter() {
		return errorReporter;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public ApptimizeOptions getOptions() {
		return options;
	}

	public void setOptions(ApptimizeOptions options) {
		this.options = options;
	}

	public ConfigFileCache getConfig() {
		return config;
	}

	public void setConfig(ConfigFileCache config) {
		this.config = config;
	}

	// Runs each task on the thread that submits it
	private static final class CallerThreadExecutor extends AbstractExecutorService {
		/**
		 * Only reported by the query methods; execute keeps running tasks after shutdown.
		 */
		private volatile boolean shutdown;

		@Override
		public void execute(Runnable command) {
			command.run();
		}

		@Override
		public void shutdown() {
			shutdown = true;
		}

		@Override
		public java.util.List<Runnable> shutdownNow() {
			shutdown = true;
			// Nothing is ever queued, so there are no unstarted tasks to return.
			return new ArrayList<Runnable>();
		}

		@Override
		public boolean isShutdown() {
			return shutdown;
		}

		@Override
		public boolean isTerminated() {
			// Each task has finished before execute returns, so termination is reported as soon as
			// shutdown is set.
			return shutdown;
		}

		@Override
		public boolean awaitTermination(long timeout, TimeUnit unit) {
			// Returns at once without waiting, whatever timeout is given.
			return shutdown;
		}
	}
}
