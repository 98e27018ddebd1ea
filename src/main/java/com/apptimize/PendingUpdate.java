package com.apptimize;

class PendingUpdate {
    private final EventDispatcher dispatcher;

    public String key;

    private PendingUpdate(EventDispatcher update) {
        dispatcher = update;
        key = null;
    }

    /**
     * Remembers the key and queues an update message carrying the encoded value.
     * A null key is ignored; an empty value is passed on unencoded.
     *
     * @param key the name of the attribute
     * @param val the value of the attribute
     */
    public void update(final String key, final String val){
        if(key == null){
            return;
        }

        PendingUpdate.this.key = key;
        String encoded = "".equals(val) ? "" : ChecksumUtil.digest(val);

        dispatcher.enqueue(ErrorCode.UPDATE, new UpdateMessage(this,key, encoded));
    }
}
