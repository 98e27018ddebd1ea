/*
 * A client that turns a sent event into a refresh of the owner looked up by the event name and
 * forwards shutdown to the registered session listener's onFlush. Metrics, start, stop and bind do
 * nothing, and getPid always returns 0.
 */
package com.apptimize;

class LogSessionListener extends ClientBase {
   private EventRouter tracker;
   private SessionListener listener = null;

   public LogSessionListener(EventRouter originalTracker) {
      this.tracker = originalTracker;
   }

   @Override
   public int getPid() {
      return 0;
   }

   @Override
   public void bind() {
   }

   @Override
   public void sendEvent(String name, String namespace, long time, Object[] args) {
      this.tracker.lookup(name).getOwner().refresh();
   }

   @Override
   public void sendMetric(String name, String namespace, long time, Object[] args) {
   }

   @Override
   public void setCallback(SessionListener sessionListener) {
      this.listener = sessionListener;
   }

   @Override
   public void sendShutdown() {
      // A shutdown sent before setCallback has registered a listener does nothing.
      if(this.listener != null) {
         this.listener.onFlush();
      }

   }

   @Override
   public void sendStart() {
   }

   @Override
   public void sendStop() {
   }
}
