/*
 * Holds a name and two checksums, one from a message and one local, for its ServiceClient. When
 * run, it hands itself to a ChecksumListener, which ThreadRunner executes as a separate job under
 * the service log tag.
 */
package com.apptimize;

class ChecksumCheckTask extends NamedRunnable {

    final ServiceClient owner;
    final String name;
    final long msgChecksum;
    final long myChecksum;

    ChecksumCheckTask(ServiceClient owner, String name, long msgChecksum, long myChecksum) {
        this.owner = owner;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        ThreadRunner.execute(ServiceClient.logTag, new ChecksumListener(this));
    }
}
