package com.apptimize;

// What a ManagerRunTask runs; nothing posts notifications to it, so there is nothing to deliver
final class NotificationManager {
    void process() {
    }
}
