/*
 * Sends events, metrics, start, stop, shutdown and registration requests as Android Messages to
 * ApptimizeService, each carrying a Bundle or arg1 payload and a numeric what code. Events and
 * metrics go straight to the EventRouter when it reports itself local. Otherwise they are queued
 * on a single-thread serial executor, whose tasks block until the service binding is up and
 * connectedLatch has opened. Replies arrive through replyMessenger on the IpcHost looper.
 * rescheduleUpdate and handleReport compare checksums from the service with local ones, schedule
 * delayed rechecks or dispatch mismatch reports.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ServiceClient extends ClientBase {

    SessionListener callback = null;
    /**
     * Package-visible and cleared by resetConnection; sends dereference it once connectedLatch
     * opens, so it must be set before the latch is counted down.
     */
    Messenger remoteMessenger = null;
    private Messenger replyMessenger;
    private IpcHost handlerHolder;
    private final int pid;
    final Context context;
    final EventDispatcher dispatcher;
    private final EventRouter router;
    private boolean bound = false;
    boolean stopped = false;
    boolean disabled = false;
    /**
     * Single-count gate replaced on every reset, so sends after a dropped connection wait for the
     * next registration instead of passing an already-open latch.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    /**
     * One worker thread keeps forwarded messages in call order and keeps the blocking
     * bind-and-wait off the caller's thread.
     */
    private SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());
    static final String logTag = ServiceClient.class.getSimpleName();
    private ServiceConnection connection = new ServiceConnectionListener(this);
    /**
     * At most one scheduled checksum check per metric name; read and written inside the tracker
     * lock in rescheduleUpdate.
     */
    private Map<String, Future> pendingChecks = new HashMap<String, Future>();

    public void resetConnection() {
        remoteMessenger = null;
        // The new latch is in place before bound is cleared, so a following bind issues a fresh
        // bindService and its sender waits on the new latch.
        connectedLatch = new CountDownLatch(1);
        synchronized (this) {
            bound = false;
        }
    }

    public ServiceClient(EventRouter router, Context context, EventDispatcher dispatcher) {
        super();
        this.router = router;
        this.context = context;
        this.dispatcher = dispatcher;
        // Cached once; sendStart and sendStop read Process.myPid() directly, which gives the same
        // value within this process.
        pid = Process.myPid();
        handlerHolder = IpcHost.getInstance();
        // Service replies are handled on the IpcHost looper rather than on whichever thread sent
        // the request.
        replyMessenger = new Messenger(new ConfigReplyHandler(this, handlerHolder.getLooper()));
    }

    @Override
    public int getPid() {
        return pid;
    }

    @Override
    public void bind() {
        // Check-and-set under the lock, so concurrent callers trigger at most one bindService
        // until resetConnection clears the flag.
        synchronized (this) {
            if (bound) {
                return;
            }
            bound = true;
        }
        Intent intent = new Intent(context, ApptimizeService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection result arrives later
        // through the connection listener.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void bindAndAwait() throws InterruptedException {
        bind();
        // Waits with no timeout until sendRegistration or handleFailure counts the latch down.
        connectedLatch.await();
    }

    final void sendRegistration() {
        Bundle data = new Bundle();
        data.putInt("", pid);

        Message message = Message.obtain();
        message.what = 2;
        // replyTo lets the service answer through replyMessenger.
        message.replyTo = replyMessenger;
        message.setData(data);

        boolean retry = true;
        // Up to three attempts, repeating only on TransactionTooLargeException after a 30 ms
        // pause. Two oversize failures followed by a success make three sends. Any other
        // RemoteException is logged and ends the loop.
        for (int i = 0; i < 3 && retry; ++i) {
            retry = false;
            try {
                remoteMessenger.send(message);
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ee) {
                    }
                } else {
                    Logger.errorAlwaysThrowable(logTag, "", e);
                }
            }
        }
        // the waiting sends go on whether or not the registration got through
        connectedLatch.countDown();
    }

    final void onIdle() {
    }

    final void sendWithRetry(Message message) {
        boolean retry = true;
        // Each attempt rebinds and waits first, so a retry after a reset blocks until the new
        // connection registers. After the third failed attempt the message is dropped.
        for (int i = 0; i < 3 && retry; ++i) {
            retry = false;
            try {
                bindAndAwait();
                remoteMessenger.send(message);
            } catch (DeadObjectException e) {
                resetConnection();
                retry = true;
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ee) {
                    }
                } else {
                    Logger.errorAlwaysThrowable(logTag, "", e);
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting leaves retry false, so the message is logged and not
                // sent.
                Logger.errorAlwaysThrowable(logTag, "", e);
            }
        }
    }

    @Override
    public void sendEvent(String userID, String eventName, long distinctIfSameName, Object[] arguments) {
        StateChecksums.checkSerializable(arguments);
        Bundle data = new Bundle();
        data.putString("", userID);
        data.putString("", eventName);
        data.putLong("", distinctIfSameName);
        data.putInt("", pid);
        data.putSerializable("", arguments);

        Message message = Message.obtain();
        message.what = 1;
        message.setData(data);

        // A local router handles the message synchronously on the caller's thread; otherwise it is
        // queued behind earlier forwards on the serial executor.
        if (router.isLocal()) {
            router.handleEvent(message);
        } else {
            executor.execute(
                    new ForwardMessageTask(this, message));
        }
    }

    @Override
    public void sendMetric(String metricName, String metricValue, long metricType, Object[] args) {
        StateChecksums.checkSerializable(args);
        Bundle data = new Bundle();
        data.putString("", metricName);
        data.putString("", metricValue);
        data.putLong("", metricType);
        data.putInt("", pid);
        data.putSerializable("", args);

        Message message = Message.obtain();
        message.what = 3;
        message.setData(data);


        if (router.isLocal()) {
            router.handleMetric(message);
        } else {
            executor.execute(
                    new ForwardMessageTask(this, message));
        }
    }

    @Override
    public void setCallback(SessionListener listener) {
        this.callback = listener;
    }

    @Override
    public void sendStart() {
        Message message = Message.obtain();
        message.what = 4;
        message.arg1 = Process.myPid();
        // Start carries replyTo so the service can answer; stop sets none.
        message.replyTo = replyMessenger;

        executor.execute(
                new ForwardMessageTask(this, message));
    }

    @Override
    public void sendStop() {
        Message message = Message.obtain();
        message.what = 5;
        message.arg1 = Process.myPid();

        executor.execute(
                new ForwardMessageTask(this, message));
    }

    @Override
    public void sendShutdown() {
        // Only the first call queues a shutdown; later calls do nothing.
        if (!stopped) {
            stopped = true;
            Message message = Message.obtain();
            message.what = 6;

            executor.execute(
                    new SendShutdownTask(this, message));
        }
    }

    final void rescheduleUpdate(Message message) {
        Bundle data = message.getData();
        String metricName = data.getString("");
        long clientChecksum = data.getLong("");
        Refreshable tracker = router.lookup(metricName).getOwner();

        // Locking the tracker makes refresh and checksum read a consistent state and orders
        // pendingChecks updates for its metrics.
        synchronized (tracker) {
            tracker.refresh();
            long serviceChecksum = tracker.checksum();

            // With client 5 and service 7, any pending check is cancelled without interrupting it,
            // and a new one runs after 2000 ms. Each further mismatch within that window restarts
            // the delay.
            if (clientChecksum != serviceChecksum) {
                Future pending = pendingChecks.get(metricName);
                if (pending != null) {
                    pending.cancel(false);
                }
                // checksums differ: replace any pending check with a delayed one
                pendingChecks.put(metricName, BackgroundTasks.scheduler.schedule(new ChecksumCheckTask(this, metricName,
                                clientChecksum, serviceChecksum),
                        2000, TimeUnit.MILLISECONDS));
            } else {
                // Matching checksums drop any pending check for the metric.
                Future pending = pendingChecks.get(metricName);
                if (pending != null) {
                    pending.cancel(false);
                    pendingChecks.remove(metricName);
                }
            }
        }
    }

    void handleReport(Message message) {
        Bundle data = message.getData();
        String metricName = data.getString("");
        String event = data.getString("");
        long checksum = data.getLong("");
        Object[] arguments = (Object[]) data.getSerializable("");

        // Recomputes the hash locally from the same event and arguments the service reported.
        long localChecksum = router.lookup(metricName).computeHash(event, arguments);

        if (checksum != localChecksum
                && !event.equals("")) {
            Logger.warning(logTag,
                    String.format("",
                            event, metricName, Arrays.toString(arguments), checksum, localChecksum));
            // The task carries both checksums, for example 12 from the service against 15 locally.
            dispatcher.dispatch(ErrorCode.CHECKSUM_MISMATCH,
                    new MismatchReportTask(this, metricName, event, arguments, checksum,
                            localChecksum));
        }
    }

    // The service acknowledged the registration
    final void handleFailure() {
        // Opens the latch just as sendRegistration does, releasing every sender blocked in
        // bindAndAwait; further countDown calls on an open latch have no effect.
        connectedLatch.countDown();
    }
}
