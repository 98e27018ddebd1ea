package com.apptimize;

final class LongParser implements Parser<Long> {
    @Override
    public Long a(String jsonString) {
        return Long.valueOf(jsonString);
    }
}
