package com.apptimize;

class StreamFlushTask extends NamedRunnable {

    final CacheOwner this$0;

    private static final String[] messages = {
            decode(""),
            decode(""),
    };

    StreamFlushTask(CacheOwner this$0) {
        this.this$0 = this$0;
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        if (this$0.primaryStream != null) {
            synchronized (this$0.primaryStream) {
                try {
                    this$0.primaryStream.flush();
                } catch (Exception e) {
                    Logger.warningAlwaysThrowable(CacheOwner.logTag, messages[0], e);
                }
            }
        }

        if (this$0.secondaryStream != null) {
            synchronized (this$0.secondaryStream) {
                try {
                    this$0.secondaryStream.flush();
                } catch (Exception e) {
                    Logger.warningAlwaysThrowable(CacheOwner.logTag, messages[1], e);
                }
            }
        }

        this$0.flushPending = false;
    }
}
