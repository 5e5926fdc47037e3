// Stand-in for code-scanner's ErrorCallback: receives why no code could be read, called off the main thread.
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    void onError(Throwable error);
}
