// Stand-in for code-scanner's DecodeCallback: receives the decoded code, called off the main thread.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
