package com.apptimize;

class LogSessionListener extends ClientBase {
   private EventRouter tracker;
   private SessionListener listener = null;

   public LogSessionListener(EventRouter originalTracker) {
      this.tracker = originalTracker;
   }

   @Override
   public int getLevel() {
      return 0;
   }

   @Override
   public void reset() {
   }

   @Override
   public void logEvent(String name, String namespace, long time, Object[] args) {
      this.tracker.get(name).getTarget().notifyEvent();
   }

   @Override
   public void logDetail(String name, String namespace, long time, Object[] args) {
   }

   @Override
   public void setListener(SessionListener sessionListener) {
      this.listener = sessionListener;
   }

   @Override
   public void flush() {
      if(this.listener != null) {
         this.listener.onFlush();
      }

   }

   @Override
   public void onStart() {
   }

   @Override
   public void onStop() {
   }
}
