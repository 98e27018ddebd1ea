package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

// Opens connections to the live dashboard.
interface WebConnectionFactory {
    WebConnection open(URI uri, SocketListener listener, List<Pair<String, String>> headers);
}
