package com.apptimize;

/**
 * Runs when the service's checksum for a metric still differs from ours after the grace period:
 * logs it and registers again with the service, which then sends its state anew.
 */
final class ChecksumListener extends NamedRunnable {
    final ChecksumCheckTask check;

    ChecksumListener(ChecksumCheckTask check) {
        this.check = check;
    }

    @Override
    public void run() {
        Logger.warning(ServiceClient.logTag,
                check.name + ": " + check.msgChecksum + " != " + check.myChecksum);
        check.owner.sendStart();
    }
}
