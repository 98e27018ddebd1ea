/*
 * Fetches each URL in the list through the ApiClient. It logs each URL first with a fixed prefix
 * and hands every request a FetchCallback built from this task, which also carries urlsHash.
 */
package com.apptimize;

import java.util.List;

final class UrlFetchTask extends NamedRunnable {

    final List urls;
    final ApiClient apiClient;
    final String urlsHash;

    private static final String logPrefix = decode("");

    UrlFetchTask(List urls, ApiClient apiClient,
                 String urlsHash) {
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // The raw List is cast to List<String>, so a non-string element fails with
        // ClassCastException inside the loop. An empty list fetches nothing.
        for (String url : (List<String>) urls) {
            Logger.verboseAlways(ConfigChangeListener.logTag, logPrefix + url);

            apiClient.fetch(url, "", new FetchCallback(this));

            // In debug mode only the first URL is fetched; otherwise every URL is fetched in list
            // order.
            if (ExperimentRule.debugMode) {
                break;
            }
        }
    }
}
