package com.apptimize;

import android.view.View;

// Re-reads a node's children after its view was laid out anew.
class ViewListener implements View.OnLayoutChangeListener {
    final ViewNodeImpl node;

    // the view is not kept: ActivityScheduler maps views to their listener weakly
    ViewListener(ViewNodeImpl node, View view) {
        this.node = node;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!node.updating) {
            ActivityScheduler.executor.post(new NodeRunTask(this, node));
        }
    }
}
