/*
 * Tracks other processes' Messengers by process id and broadcasts Android Message objects to them.
 * register stores a process's pid and reply Messenger and acknowledges it, then either tells it
 * the channel is stopped or replays every cached bundle; cacheMessage broadcasts a bundle and
 * keeps it for such replays. handleEvent compares an argument hash sent by another process with
 * one computed here and dispatches a mismatch report. notifyUpdate tells other processes that a
 * key changed and resets that key's sender record, while handleClaim and handleRelease grant one
 * leader pid at a time. Processes that are no longer running are pruned through ActivityManager
 * before each broadcast.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MessengerBroadcaster extends CrossProcessChannel {
    static final String TAG = MessengerBroadcaster.class.getSimpleName();
    private final Context context;
    private final EventDispatcher dispatcher;
    private IpcHost host;
    private Messenger localMessenger = null;
    /**
     * Holds the latest bundle per composed key for replay to processes that register later; a
     * bundle with an existing key replaces the old one.
     */
    private Map<String, Bundle> cachedBundles = new HashMap();
    private Map<Integer, Messenger> messengers = new HashMap();
    /**
     * Per key, the pids that handleEvent has received an event from; notifyUpdate clears a key's
     * set.
     */
    private Map<String, Set<Integer>> pidsByKey = new HashMap();
    private final int pid;
    private Set<Integer> registeredPids = new HashSet();
    private final EventRouter registry;
    /**
     * 0 means no process holds leadership.
     */
    private int leaderPid = 0;
    private boolean stopped = false;
    private static final String[] STRINGS = decodeStrings("", "", "", "", "", "", "", "", "", "", "", "", "", "");

    public MessengerBroadcaster(EventRouter r, Context c, EventDispatcher e) {
        this.registry = r;
        this.context = c;
        this.dispatcher = e;
        this.pid = android.os.Process.myPid();
    }

    // Each string is masked by XOR with a key that repeats every five characters.
    private static String[] decodeStrings(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 104;
                        break;
                    case 1:
                        key = 65;
                        break;
                    case 2:
                        key = 100;
                        break;
                    case 3:
                        key = 6;
                        break;
                    default:
                        key = 105;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Creates an empty set on first use, so callers never get null; even read-only checks such as
     * isOwner leave an entry behind.
     */
    private Set<Integer> getPidSet(String dbgName) {
        if (!this.pidsByKey.containsKey(dbgName)) {
            this.pidsByKey.put(dbgName, new HashSet());
        }
        return this.pidsByKey.get(dbgName);
    }

    // Retries up to three times while the transaction is too large.
    private void sendMessage(Messenger messenger, Message message) {
        // Each attempt sends a copy made by Message.obtain, so one Message can go to several
        // recipients. fails counts every attempt, so there are at most three: a too-large send
        // sleeps 30 ms and tries again, while any other RemoteException is logged and not retried.
        boolean retry = true;
        int fails = 0;
        while (retry && fails < 3) {
            retry = false;
            try {
                messenger.send(Message.obtain(message));
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e2) {
                        if (EventRouter.stopEarly) {
                            Logger.error(TAG, STRINGS[1], e);
                        }
                    }
                } else {
                    Logger.error(TAG, STRINGS[1], e);
                }
            }
            fails++;
            if (EventRouter.stopEarly) {
                return;
            }
        }
    }

    public void register(Message msg) {
        this.registeredPids.add(Integer.valueOf(msg.getData().getInt(STRINGS[0])));
        this.messengers.put(Integer.valueOf(msg.getData().getInt(STRINGS[0])), msg.replyTo);
        Message reply = Message.obtain();
        // what 4 acknowledges the registration before anything else is sent to the new process.
        reply.what = 4;
        sendMessage(msg.replyTo, reply);
        // A process that registers after stop gets what 5 and, while EventRouter.stopEarly is
        // false, none of the cached bundles.
        if (this.stopped) {
            Message stopMessage = Message.obtain();
            stopMessage.what = 5;
            sendMessage(msg.replyTo, stopMessage);
            if (!EventRouter.stopEarly) {
                return;
            }
        }
        // Replays the cached bundles as what 2 in HashMap order, which need not match the order
        // they were cached.
        for (Map.Entry<String, Bundle> bundle : this.cachedBundles.entrySet()) {
            Message m = Message.obtain();
            m.what = 2;
            m.setData(bundle.getValue());
            sendMessage(msg.replyTo, m);
            if (EventRouter.stopEarly) {
                return;
            }
        }
    }

    @Override
    public void handleEvent(Message msg) {
        Bundle data = msg.getData();
        String dbgName = data.getString(STRINGS[7]);
        String argumentsHash = data.getString(STRINGS[6]);
        long hashAtRegister = data.getLong(STRINGS[4]);
        Object[] argumentsAtRegister = (Object[]) data.getSerializable(STRINGS[3]);
        BoundMethod entry = this.registry.lookup(dbgName);
        int pidReceivedFrom = data.getInt(STRINGS[2]);
        // Every sender, this process included, is recorded for the key before the check below.
        getPidSet(dbgName).add(Integer.valueOf(pidReceivedFrom));
        if (pidReceivedFrom != this.pid) {
            long hashAtCurrentProcess = entry.computeHash(argumentsHash, argumentsAtRegister);
            // Reports only when the sender is the sole recorded pid for the key. Adding this pid
            // grows the set, so if pid 1234 sends twice with a differing hash there is one report,
            // and no further one until notifyUpdate clears the set.
            if (getPidSet(dbgName).size() == 1 && hashAtRegister != hashAtCurrentProcess) {
                getPidSet(dbgName).add(Integer.valueOf(this.pid));
                Logger.warning(TAG, String.format(STRINGS[5], new Object[]{argumentsHash, dbgName, Arrays.toString(argumentsAtRegister), Long.valueOf(hashAtRegister), Long.valueOf(hashAtCurrentProcess)}));
                this.dispatcher.dispatch(ErrorCode.ARGUMENTS_MISMATCH, new MismatchReportTask(this, dbgName, argumentsHash, argumentsAtRegister, hashAtRegister, hashAtCurrentProcess));
            }
        }
        entry.getOwner().refresh();
    }

    @Override
    public void cacheMessage(Message message) {
        Message m = Message.obtain(message);
        m.what = 2;
        // Pruning first keeps the send loop off processes that are no longer running.
        pruneDeadProcesses();
        for (Map.Entry<Integer, Messenger> messenger : this.messengers.entrySet()) {
            sendMessage(messenger.getValue(), m);
            if (EventRouter.stopEarly) {
                break;
            }
        }
        Bundle data = message.getData();
        // String concatenation turns a missing value into the text null, so building the key does
        // not throw.
        this.cachedBundles.put(data.getString(STRINGS[11]) + "" + data.getString(STRINGS[10]), data);
    }

    final void handleClaim(Message m) {
        Message reply = Message.obtain();
        reply.what = 3;
        reply.arg1 = 0;
        // Grants leadership (arg1 1) when none is held or the requester already holds it. With
        // leader 0, a claim from 500 wins; a claim from 600 then gets arg1 0 until 500 releases.
        if (this.leaderPid == m.arg1 || this.leaderPid == 0) {
            this.leaderPid = m.arg1;
            reply.arg1 = 1;
        }
        sendMessage(m.replyTo, reply);
    }

    final void handleRelease(Message m) {
        // Only the current leader's release clears it; releases from other pids are ignored.
        if (this.leaderPid == m.arg1) {
            this.leaderPid = 0;
        }
    }

    final void stop() {
        // Runs only once; processes that register afterwards get what 5 from register instead.
        if (!this.stopped) {
            this.stopped = true;
            Message msg = Message.obtain();
            msg.what = 5;
            for (Map.Entry<Integer, Messenger> messenger : this.messengers.entrySet()) {
                sendMessage(messenger.getValue(), msg);
                if (EventRouter.stopEarly) {
                    return;
                }
            }
        }
    }

    private void pruneDeadProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) this.context.getSystemService(STRINGS[9])).getRunningAppProcesses();
        // getRunningAppProcesses can return null, and then no registration is removed.
        if (processes == null) {
            Logger.warning(TAG, STRINGS[8]);
            return;
        }
        Set<Integer> currentPids = new HashSet();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            currentPids.add(Integer.valueOf(process.pid));
            if (EventRouter.stopEarly) {
                break;
            }
        }
        Iterator it = this.registeredPids.iterator();
        while (it.hasNext()) {
            Integer savedPid = (Integer) it.next();
            // Removal goes through the iterator so the set can change while it is walked, and the
            // Messenger for that pid is dropped with it.
            if (!currentPids.contains(savedPid)) {
                it.remove();
                this.messengers.remove(savedPid);
            }
            if (EventRouter.stopEarly) {
                return;
            }
        }
    }

    private boolean isOwner(int pid, String dbgName) {
        return getPidSet(dbgName).size() == 1 && getPidSet(dbgName).contains(Integer.valueOf(pid));
    }

    @Override
    public void notifyUpdate(String updatedKey, long argumentsHash) {
        pruneDeadProcesses();
        Bundle data = new Bundle();
        data.putString(STRINGS[13], updatedKey);
        data.putLong(STRINGS[12], argumentsHash);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);
        for (Map.Entry<Integer, Messenger> messenger : this.messengers.entrySet()) {
            if (!(messenger.getKey().equals(Integer.valueOf(this.pid)) && !EventRouter.stopEarly)) {
                // Skips a process that is the only recorded sender of an event for this key.
                if (!isOwner(messenger.getKey().intValue(), updatedKey) || EventRouter.stopEarly) {
                    sendMessage(messenger.getValue(), msg);
                    if (EventRouter.stopEarly) {
                        break;
                    }
                }
            }
        }
        // Clearing lets the next event for the key trigger the hash check in handleEvent again.
        getPidSet(updatedKey).clear();
    }

    @Override
    public Messenger getMessenger() {
        // Created on the first call only, on the looper of a new IpcHost; later calls return the
        // same Messenger.
        if (this.localMessenger == null) {
            this.host = IpcHost.create();
            this.localMessenger = new Messenger(new ReplyDispatcher(this, this.host.getLooper()));
        }
        return this.localMessenger;
    }
}
