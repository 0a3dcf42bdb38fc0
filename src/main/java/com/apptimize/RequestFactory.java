package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface RequestFactory {
    ByteStore open(URI uri, SocketCallback callback, List<Pair<String, String>> queryParams);
}
