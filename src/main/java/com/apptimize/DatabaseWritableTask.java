package com.apptimize;

class DatabaseWritableTask extends NamedRunnable {

    final DatabaseSetupTask this$1;

    DatabaseWritableTask(DatabaseSetupTask this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        this$1.owner.openingForWrite = true;
        this$1.owner.getWritableDatabase();
        this$1.owner.openingForWrite = false;
    }
}
